/*
 * Names the two states, ACTIVE and SUBMITTED, for a workflows toggle.
 */
package com.dalnotix.android.forms.api

enum class WorkflowsToggleOptions {
    ACTIVE,
    SUBMITTED
}
