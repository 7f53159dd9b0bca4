/*
 * Merges public and API form summaries into active-form list items by delegating entirely to
 * getActiveFormsData.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.ActiveFormsListItem
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.utils.getActiveFormsData

internal suspend fun JotFormViewModel.combineActiveForms(
    publicForms: List<FormSummary>,
    apiForms: List<FormSummary>
): List<ActiveFormsListItem> = getActiveFormsData(publicForms, apiForms)
