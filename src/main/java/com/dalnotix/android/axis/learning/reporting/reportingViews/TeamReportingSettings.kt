/*
 * Builds the team reporting sort and filter controls by handing two composable slots to
 * ReportingSettings. Both controls read their current selection and menu-expanded state from
 * FieldReportingViewModel LiveData, so the view model holds the state they share, and every user
 * action goes back to it through callbacks. The dueDateEnabled flag picks which option lists are
 * offered. Each selection is logged together with the other control's current value before the
 * view model is updated.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext

import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFiltersWithoutDueDate
import com.dalnotix.android.axis.learning.teamSortOptions
import com.dalnotix.android.axis.learning.teamSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel

/**
 * The same flags go to both slots, so sort and filter are enabled or disabled together and laid
 * out for the same form factor.
 */
@Composable
fun TeamReportingSettings(
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,
) {
    ReportingSettings(
        sortOptionSettings = {
            TeamReportingSortSettings(
                dueDateEnabled = dueDateEnabled,
                fieldReportingViewModel = fieldReportingViewModel,
                isPhone = isPhone,
                enabled = enabled,
            )
        },
        filterSettings = {
            TeamReportingFilterSetting(
                dueDateEnabled = dueDateEnabled,
                fieldReportingViewModel = fieldReportingViewModel,
                isPhone = isPhone,
                enabled = enabled,
            )
        },
        isPhone = isPhone
    )
}

@Composable
private fun TeamReportingFilterSetting(
    dueDateEnabled: Boolean,
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    enabled: Boolean,
) {
    // The sort list is used here only as part of the pair given to the analytics logger, so the
    // logged event refers to the same list the sort control shows.
    val teamSortOptions =
        if (dueDateEnabled) teamSortOptions else teamSortOptionsWithoutDueDate
    val filterOptions =
        if (dueDateEnabled) fieldReportCourseTypeFilters else fieldReportCourseTypeFiltersWithoutDueDate

    // Until the LiveData emits a value, the filter shows ActiveCourses as selected.
    val selectedType by fieldReportingViewModel.fieldReportTeamFilterType.observeAsState(FieldReportCourseTypeFilter.ActiveCourses)
    val context = LocalContext.current

    val filterExpanded by fieldReportingViewModel.fieldReportFilterExpanded.observeAsState(initial = false)
    FilterTypeSetting(
        selectedFilter = selectedType!!,
        isPhone = isPhone,
        expanded = filterExpanded ?: false,
        enabled = enabled,
        filterOptions = filterOptions.toTypedArray<FieldReportCourseTypeFilter>(),
        onFilterMenuStateUpdate = fieldReportingViewModel::onFilterMenuStateUpdate,
        showFilterSettings = fieldReportingViewModel::showTeamFilterSettings,
        onFilterSelected = {
            logSortFilterOptionEvent(
                context,
                teamSortOptions to ManageTeamsEvents.MANAGE_TEAMS_TEAMS_SORT_FILTER_OPTION,
                fieldReportingViewModel.fieldReportTeamSortOption.value!!,
                it
            )
            fieldReportingViewModel.onTeamFilterSelected(it)
        },
    )
}

@Composable
private fun TeamReportingSortSettings(
    dueDateEnabled: Boolean,
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    enabled: Boolean,
) {
    // This repeats the choice made in the filter setting, so both controls and their logging use
    // the same sort list for a given dueDateEnabled.
    val teamSortOptions =
        if (dueDateEnabled) teamSortOptions else teamSortOptionsWithoutDueDate

    val context = LocalContext.current
    // Until the LiveData emits a value, sorting shows ASCENDING_BY_COMPLETION as selected.
    val selectedOption by
        fieldReportingViewModel.fieldReportTeamSortOption.observeAsState(initial = FieldReportSortOption.ASCENDING_BY_COMPLETION)
    val sortExpanded by fieldReportingViewModel.fieldReportSortExpanded.observeAsState(initial = false)

    SortOrderSetting(
        sortOptions = teamSortOptions,
        selectedOption = selectedOption,
        isPhone = isPhone,
        expanded = sortExpanded ?: false,
        enabled = enabled,
        onSortMenuStateUpdate = fieldReportingViewModel::onSortMenuStateUpdate,
        onSortOptionSelected = {
            logSortFilterOptionEvent(
                context,
                teamSortOptions to ManageTeamsEvents.MANAGE_TEAMS_TEAMS_SORT_FILTER_OPTION,
                it,
                fieldReportingViewModel.fieldReportTeamFilterType.value!!
            )
            fieldReportingViewModel.onTeamSortOptionSelected(it)
        },
        showSortSettings = fieldReportingViewModel::showTeamSortSettings
    )
}
