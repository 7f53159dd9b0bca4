package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.utils.combineWorkFlowsData

/**
 * Combines two lists of form summaries into the list of work flows shown on the home screen.
 *
 * Delegates to [combineWorkFlowsData] for the actual combination logic.
 *
 * @param formSummaries The first list of [FormSummary] objects.
 * @param teamsData The second list of [FormSummary] objects.
 * @return A combined list of [FormSummary] objects.
 */
fun homeWorkFlowsList(
    formSummaries: List<FormSummary>,
    teamsData: List<FormSummary>
): List<FormSummary> = combineWorkFlowsData(formSummaries, teamsData)
