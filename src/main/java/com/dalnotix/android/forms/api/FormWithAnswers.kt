package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.api.FormSummary

/**
 * Returns a list of [FormWithAnswers] based on whether a [selectedFormSummary] is present.
 *
 * @param selectedFormSummary The currently selected [FormSummary], or null.
 * @param formSummaries The list of [FormWithAnswers] objects.
 * @return All [FormWithAnswers] when [selectedFormSummary] is present; null otherwise.
 */
fun formWithAnswers(
    selectedFormSummary: FormSummary?,
    formSummaries: List<FormWithAnswers>
): List<FormWithAnswers>? =
    if (selectedFormSummary != null) formSummaries else null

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
