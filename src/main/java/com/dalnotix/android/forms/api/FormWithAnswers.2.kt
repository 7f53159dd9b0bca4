package com.dalnotix.android.forms.api

/**
 * Only id and question are required; other fields default to null.
 */
data class FormWithAnswers (
    val id: String,
    val question: FormData,
    val answer: String? = null,
    val conditions: Map<String, Condition>? = null,
    val isExpanded: Boolean? = null,
)
