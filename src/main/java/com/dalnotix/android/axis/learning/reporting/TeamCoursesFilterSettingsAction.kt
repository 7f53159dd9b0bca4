package com.dalnotix.android.axis.learning.reporting

import android.content.Context
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.reporting.reportingViews.logSortFilterOptionEvent

/**
 * Handles selection of a course filter setting within the team courses sheet.
 *
 * @param context Context for logging the sort/filter option event.
 * @param courseOptions Map of course sort options.
 * @param courseSortOption Current course sort option.
 * @param fragment TeamDetailsFragment for updating ViewModel state.
 * @param closeSheet Callback to close the bottom sheet.
 */
internal class TeamCoursesFilterSettingsAction(
    private val context: Context,
    private val courseOptions: Map<FieldReportSortOption, Int>,
    private val courseSortOption: FieldReportSortOption,
    private val fragment: TeamDetailsFragment,
    private val closeSheet: () -> Unit
) : (FieldReportCourseTypeFilter) -> Unit {
    /**
     * Logs the choice first, then applies it to the view model, then closes the sheet. If an
     * earlier step throws, the sheet stays open.
     */
    override fun invoke(selected: FieldReportCourseTypeFilter) {
        // Argument order is sort option, then filter. The held sort option goes first, and the
        // newly selected filter goes last.
        logSortFilterOptionEvent(
            context,
            Pair(
                courseOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_COURSES_SORT_FILTER_OPTION
            ),
            courseSortOption,
            selected
        )
        // The selection is applied before closing, so the sheet is never dismissed without the new
        // filter reaching the view model.
        fragment.reportingViewModel.onFieldReportCourseFilterSelectedForTeams(selected)
        closeSheet()
    }
}
