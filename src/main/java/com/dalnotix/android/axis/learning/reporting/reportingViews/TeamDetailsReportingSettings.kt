/*
 * Builds the sort and filter controls for the team details report and connects them to the
 * ReportingViewModel. Both controls read their selection and menu-open state from view model
 * LiveData. Each user choice first logs an analytics event that pairs the new value with the other
 * control's current value, then passes the choice to the view model. sortOptionsWithEventType
 * decides which sort options are offered and which event key is logged. The logger looks up the
 * sort label in that same map, so both always agree.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.TeamDetailsReportType
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.reporting.ReportingViewModel
import com.dalnotix.android.axis.learning.teamDetailScreenCourseSortOptions
import com.dalnotix.android.axis.learning.teamDetailScreenCourseSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.teamDetailScreenMemberSortOptions
import com.dalnotix.android.axis.learning.teamDetailScreenMemberSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.utils.getEnglishString

/**
 * Passes the same enabled and isPhone values to both controls; isPhone also goes to the
 * ReportingSettings container.
 */
@Composable
fun TeamDetailsReportingSettings(
    reportingViewModel: ReportingViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    // Each lambda calls sortOptionsWithEventType separately, so the sort menu and the filter
    // logger resolve the report type on their own when they compose.
    ReportingSettings(
        sortOptionSettings = {
            val sortOption by reportingViewModel.sortOption.observeAsState(FieldReportSortOption.ASCENDING_BY_COMPLETION)
            val context = LocalContext.current
            val sortOptionsWithEventType = sortOptionsWithEventType(reportingViewModel, dueDateEnabled)
            val isTeamSortMenuExpanded by reportingViewModel.fieldReportSortExpanded.observeAsState(false)
            SortOrderSetting(
                sortOptions = sortOptionsWithEventType.first,
                selectedOption = sortOption,
                isPhone = isPhone,
                expanded = isTeamSortMenuExpanded ?: false,
                enabled = enabled,
                onSortMenuStateUpdate = reportingViewModel::onTeamSortMenuStateUpdate,
                onSortOptionSelected = { selection ->
                    logSortFilterOptionEvent(
                        context,
                        sortOptionsWithEventType,
                        selection,
                        reportingViewModel.filterOption.value!!
                    )
                    reportingViewModel.onFieldReportTeamSortOptionSelected(selection)
                },
                showSortSettings = reportingViewModel::showTeamSortSettings
            )
        },
        filterSettings = {
            val filterOption by reportingViewModel.filterOption.observeAsState(FieldReportCourseTypeFilter.ActiveCourses)
            val isTeamFilterMenuExpanded by reportingViewModel.fieldReportFilterExpanded.observeAsState(false)
            val context = LocalContext.current
            val sortOptionsWithEventType = sortOptionsWithEventType(reportingViewModel, dueDateEnabled)
            FilterTypeSetting(
                selectedFilter = filterOption,
                isPhone = isPhone,
                expanded = isTeamFilterMenuExpanded ?: false,
                enabled = enabled,
                filterOptions = fieldReportCourseTypeFilters.toTypedArray(),
                onFilterMenuStateUpdate = reportingViewModel::onTeamFilterMenuStateUpdate,
                showFilterSettings = reportingViewModel::showTeamsCourseFilterSettings,
                onFilterSelected = { selection ->
                    logSortFilterOptionEvent(context, sortOptionsWithEventType, reportingViewModel.sortOption.value!!, selection)
                    reportingViewModel.onFieldReportCourseFilterSelectedForTeams(selection)
                }
            )
        },
        isPhone = isPhone,
        backGroundColor = R.color.neutral_50
    )
}

/**
 * Requires the application context to be a DalnotixApplication, or the cast fails. The sort option
 * must be a key of the pair's map, because getValue throws on a missing key. For example, a
 * due-date option is not a key when the map is chosen with dueDateEnabled false.
 */
fun logSortFilterOptionEvent(
    context: Context,
    sortOptionsWithEventType: Pair<Map<FieldReportSortOption, Int>, ManageTeamsEvents>,
    sortOption: FieldReportSortOption,
    filterOption: FieldReportCourseTypeFilter
) {
    // Both labels come from string resource ids through getEnglishString, so the logged values are
    // tied to the resource, not to the text on screen.
    val filter =
        context.getEnglishString(filterOption.stringId)
    val sort =
        context.getEnglishString(sortOptionsWithEventType.first.getValue(sortOption))
    (context.applicationContext as DalnotixApplication).logFirebaseEventWithParams(
        AnalyticsDataSource.getInstance(context.assets).getFirebaseAnalyticsEventWithParams(
            EventTypes.MANAGE_TEAMS_EVENTS,
            sortOptionsWithEventType.second.lookupKey,
            sort, filter
        )
    )
}

// Course sort options apply only to the courses report; every other report type uses member sort options.
@Composable
private fun sortOptionsWithEventType(
    reportingViewModel: ReportingViewModel,
    dueDateEnabled: Boolean
): Pair<Map<FieldReportSortOption, Int>, ManageTeamsEvents> {
    // A null value or any type other than COURSES falls to the member branch. For example, COURSES
    // with dueDateEnabled false gives the course map without due date and the course event key.
    // The due-date flag changes only the map, never the event key.
    return when (reportingViewModel.selectedReportType.value) {
        TeamDetailsReportType.COURSES -> if (dueDateEnabled) {
            Pair(
                teamDetailScreenCourseSortOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_COURSES_SORT_FILTER_OPTION
            )
        } else {
            Pair(
                teamDetailScreenCourseSortOptionsWithoutDueDate,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_COURSES_SORT_FILTER_OPTION
            )
        }
        else -> if (dueDateEnabled) {
            Pair(
                teamDetailScreenMemberSortOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_SORT_FILTER_OPTION
            )
        } else {
            Pair(
                teamDetailScreenMemberSortOptionsWithoutDueDate,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_SORT_FILTER_OPTION
            )
        }
    }
}
