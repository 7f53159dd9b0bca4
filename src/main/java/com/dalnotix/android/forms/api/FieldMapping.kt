/*
 * Ties a fieldId string to a map of Condition objects keyed by string.
 */
package com.dalnotix.android.forms.api

data class FieldMapping(
    val fieldId: String,
    val conditions: Map<String, Condition>
)
