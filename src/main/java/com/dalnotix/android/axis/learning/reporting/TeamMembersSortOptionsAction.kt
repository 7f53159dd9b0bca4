package com.dalnotix.android.axis.learning.reporting

import android.content.Context
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.reporting.reportingViews.logSortFilterOptionEvent

/**
 * Handles selection of a sort option within the team members sheet.
 *
 * @param context Context for logging the sort/filter option event.
 * @param memberSortOptions Map of available member sort options.
 * @param memberFilterOption Current member filter option.
 * @param fragment TeamDetailsFragment for updating ViewModel state.
 * @param closeSheet Callback to close the bottom sheet.
 */
internal class TeamMembersSortOptionsAction(
    private val context: Context,
    private val memberSortOptions: Map<FieldReportSortOption, Int>,
    private val memberFilterOption: FieldReportCourseTypeFilter,
    private val fragment: TeamDetailsFragment,
    private val closeSheet: () -> Unit
) : (FieldReportSortOption) -> Unit {
    /**
     * Logs, applies and closes in that order. If an earlier step throws, the sheet stays open.
     */
    override fun invoke(selected: FieldReportSortOption) {
        // The selected sort goes first and the held member filter second, keeping the
        // sort-then-filter argument order.
        logSortFilterOptionEvent(
            context,
            Pair(
                memberSortOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_SORT_FILTER_OPTION
            ),
            selected,
            memberFilterOption
        )
        // This goes through the same view model call as a course sort selection.
        fragment.reportingViewModel.onFieldReportTeamSortOptionSelected(selected)
        closeSheet()
    }
}
