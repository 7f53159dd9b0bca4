/*
 * Renders one team row of a lazy list through ShowTeamItem, building handlers that forward taps to
 * FieldReportingViewModel and reading the viewer's teams feature role from LearningViewModel.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel

internal class TeamItemContent(
    private val dueDateEnabled: Boolean,
    private val enabled: Boolean,
    private val fieldReportingViewModel: FieldReportingViewModel,
    private val learningViewModel: LearningViewModel,
) {

    @Composable
    fun Content(
        scope: LazyItemScope,
        index: Int,
        team: FieldReportTeamDetailsWithHiddenCompletion?
    ) {

        // New handler instances are made on each call to Content; each holds only the view model
        // reference.
        val teamDueDateHandler = TeamsDueDateCardHandler(fieldReportingViewModel)
        val teamSelectedHandler = TeamSelectedHandler(fieldReportingViewModel)

        val learningUserContextState = learningViewModel.learningUserContext.value
        // A null context or null data gives a null role, which is passed on as is.
        val teamsFeatureRole = learningUserContextState?.data?.teamsFeatureRole

        // The team may be null and is handed over unchecked; scope and index are unused.
        return ShowTeamItem(
            team = team,
            dueDateEnabled = dueDateEnabled,
            enabled = enabled,
            onTeamsDueDateCardSelectedSelected = teamDueDateHandler,
            onTeamSelected = teamSelectedHandler,
            role = teamsFeatureRole
        )
    }
}
