/*
 * Forwards a team selection and its optional URL unchanged to the view model's onTeamSelected, so
 * the pair can be passed as a function value.
 */
package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel

internal class TeamSelectedHandler(
    private val fieldReportingViewModel: FieldReportingViewModel,
) : Function2<FieldReportTeamDetailsWithHiddenCompletion, String?, Unit> {
    override  fun invoke(
        team: FieldReportTeamDetailsWithHiddenCompletion,
        url: String?,
    ) {
        fieldReportingViewModel.onTeamSelected(team, url)
    }
}
