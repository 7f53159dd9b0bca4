/*
 * Renders one entry of a lazy team list as a TeamItemCard and routes both of its callbacks to the
 * field-reporting view model. The due-date flag is read from a State on every call, so each
 * recomposition uses its current value, while the enabled flag is fixed at construction. The first
 * callback reduces the team to a TeamDetails holding only its id and name. The second callback
 * passes the full team entry, plus a role looked up in the learning view model's current user
 * context.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithHiddenCompletion
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel

internal class DisplayTeamsListItemContent(
    private val enabled: Boolean,
    private val dueDateEnabledDelegate: State<Boolean>,
    private val fieldReportingViewModel: FieldReportingViewModel,
    private val learningViewModel: LearningViewModel
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        fieldReportTeamDetails: FieldReportTeamDetailsWithHiddenCompletion?
    ) {
        // A null entry emits no composable.
        if (fieldReportTeamDetails != null) {
            TeamItemCard(
                fieldReportTeamDetails,
                dueDateEnabledDelegate.value,
                enabled,
                {
                    // Only the team id and name are forwarded here; the completion data in the
                    // entry is dropped.
                    fieldReportingViewModel.onTeamsDueDateCardSelectedSelected(
                        TeamDetails(
                            fieldReportTeamDetails.teamId,
                            fieldReportTeamDetails.teamName
                        )
                    )
                },
                {
                    // The role is resolved when the card is clicked, not when it is composed, so
                    // it reflects the user context at that moment.
                    fieldReportingViewModel.onTeamSelected(
                        fieldReportTeamDetails,
                        // The user's role in this team, known only for managers and supervisors
                        learningViewModel.learningUserContext.value?.data?.teamsFeatureRole?.let {
                            // Every other role kind yields null. A null context, data or role also
                            // yields null, and so does a team id that is missing from the map.
                            if (it is TeamsFeatureRole.ManagerOrSupervisor) {
                                it.teams[fieldReportTeamDetails.teamId]?.role
                            } else null
                        }
                    )
                }
            )
        }
    }
}
