/*
 * Passes a tapped team due-date card's TeamDetails to the view model's
 * onTeamsDueDateCardSelectedSelected, as a function object usable for callback parameters.
 */
package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel

internal class TeamsDueDateCardHandler(
    private val fieldReportingViewModel: FieldReportingViewModel,
) : Function1<TeamDetails, Unit> {
    override fun invoke(team: TeamDetails) {
        fieldReportingViewModel.onTeamsDueDateCardSelectedSelected(team)
    }
}
