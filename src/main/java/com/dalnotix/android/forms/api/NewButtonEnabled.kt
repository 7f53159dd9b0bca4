package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.api.FormSummary

/**
 * Determines whether the "New" task creation button should be enabled.
 *
 * The button is enabled when [workFlowList] has items. Otherwise it is enabled when any
 * entry of [allUserForms] has a submission id; the result is null when [allUserForms] is empty.
 *
 * @param workFlowList The current list of workspace forms.
 * @param allUserForms The second list of [FormSummary] entries.
 * @return true if the user can create a new task, false if not,
 *         null if both lists are empty.
 */
fun newButtonEnabled(
    workFlowList: List<FormSummary>,
    allUserForms: List<FormSummary>
): Boolean? = when {
    workFlowList.isNotEmpty() -> true
    // Order matters here. A non-empty workFlowList returns true even when allUserForms is empty,
    // so null only means both lists are empty.
    allUserForms.isEmpty() -> null
    else -> allUserForms.any { it.submissionId != null }  // true if any form has a submissionId
}
