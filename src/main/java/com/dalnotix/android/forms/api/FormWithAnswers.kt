package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.api.FormWithAnswers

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
