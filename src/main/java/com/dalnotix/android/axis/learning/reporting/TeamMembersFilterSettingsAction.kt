package com.dalnotix.android.axis.learning.reporting

import android.content.Context
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.reporting.reportingViews.logSortFilterOptionEvent

/**
 * Handles selection of a member filter setting within the team members sheet.
 *
 * @param context Context for logging the sort/filter option event.
 * @param memberSortOptions Map of available member sort options.
 * @param memberSortOption Current member sort option.
 * @param fragment TeamDetailsFragment for updating ViewModel state.
 * @param closeSheet Callback to close the bottom sheet.
 */
internal class TeamMembersFilterSettingsAction(
    private val context: Context,
    private val memberSortOptions: Map<FieldReportSortOption, Int>,
    private val memberSortOption: FieldReportSortOption,
    private val fragment: TeamDetailsFragment,
    private val closeSheet: () -> Unit
) : (FieldReportCourseTypeFilter) -> Unit {
    /**
     * Logs, applies and closes in that order. If an earlier step throws, the sheet stays open.
     */
    override fun invoke(selected: FieldReportCourseTypeFilter) {
        // Argument order is sort option, then filter. The held member sort goes first, and the
        // selected filter goes last.
        logSortFilterOptionEvent(
            context,
            Pair(
                memberSortOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_SORT_FILTER_OPTION
            ),
            memberSortOption,
            selected
        )
        // A member filter selection goes through the same view model call as a course filter
        // selection.
        fragment.reportingViewModel.onFieldReportCourseFilterSelectedForTeams(selected)
        closeSheet()
    }
}
