package com.dalnotix.android.axis.learning.reporting

import android.content.Context
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.reporting.reportingViews.logSortFilterOptionEvent

/**
 * Handles selection of a sort option within the team courses sheet.
 *
 * @param context Context for logging the sort/filter option event.
 * @param courseOptions Map of course sort options.
 * @param courseFilterOption Current course filter option.
 * @param fragment TeamDetailsFragment for updating ViewModel state.
 * @param closeSheet Callback to close the bottom sheet.
 */
internal class TeamCoursesSortOptionsAction(
    private val context: Context,
    private val courseOptions: Map<FieldReportSortOption, Int>,
    private val courseFilterOption: FieldReportCourseTypeFilter,
    private val fragment: TeamDetailsFragment,
    private val closeSheet: () -> Unit
) : (FieldReportSortOption) -> Unit {
    /**
     * Logs, applies and closes in that order. If an earlier step throws, the sheet stays open.
     */
    override fun invoke(selected: FieldReportSortOption) {
        // The selected sort goes first and the held filter second, matching the sort-then-filter
        // order used by the filter actions.
        logSortFilterOptionEvent(
            context,
            Pair(
                courseOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_COURSES_SORT_FILTER_OPTION
            ),
            selected,
            courseFilterOption
        )
        // The selection is applied before closing, so the sheet never closes without the new sort
        // reaching the view model.
        fragment.reportingViewModel.onFieldReportTeamSortOptionSelected(selected)
        closeSheet()
    }
}
