/*
 * Enumerates the three form states NEW, STARTED and SUBMITTED, stored in FormSummary.formType.
 */
package com.dalnotix.android.forms.api

enum class FormType {
    NEW, STARTED, SUBMITTED
}
