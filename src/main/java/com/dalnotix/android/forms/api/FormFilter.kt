/*
 * Wraps a Filter under the form property, one level above the status filter.
 */
package com.dalnotix.android.forms.api

data class FormFilter (
    val form: Filter
)
