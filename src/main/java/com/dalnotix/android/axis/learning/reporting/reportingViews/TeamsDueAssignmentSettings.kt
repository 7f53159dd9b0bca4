/*
 * Builds the sort and filter controls for the teams due-dates report, reading the selected options
 * and menu-open flags from the view model's LiveData as Compose state and wiring its handlers in
 * as callbacks. ReportingSettings receives both controls as slot lambdas plus the isPhone flag.
 * Opening a bottom sheet is left to the caller through openSheet.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.fieldReportPastDueFilters
import com.dalnotix.android.axis.learning.reporting.BottomSheetType
import com.dalnotix.android.axis.learning.reporting.TeamsDueDatesViewModel

/**
 * Recomposes whenever any of the four observed LiveData values changes.
 */
@Composable
fun TeamsDueAssignmentSettings(
    teamsDueDatesViewModel: TeamsDueDatesViewModel,
    sortOptions: Map<FieldReportSortOption, Int>,
    isPhone: Boolean,
    enabled: Boolean,
    openSheet: (BottomSheetType) -> Unit
) {
    ReportingSettings(
        {
            // Shows ASCENDING_BY_DUE_DATES and a closed menu until the LiveData emits; the sheet
            // action requests SORT_OPTIONS from the caller.
            SortOrderSetting(
                sortOptions = sortOptions,
                selectedOption = teamsDueDatesViewModel.sortOption.observeAsState(FieldReportSortOption.ASCENDING_BY_DUE_DATES).value,
                isPhone = isPhone,
                expanded = teamsDueDatesViewModel.sortExpanded.observeAsState(false).value,
                enabled = enabled,
                onSortMenuStateUpdate = teamsDueDatesViewModel::sortMenuStateUpdate,
                onSortOptionSelected = teamsDueDatesViewModel::sortOptionSelected,
                showSortSettings = { openSheet(BottomSheetType.SORT_OPTIONS) }
            )
        },
        {
            // AllPastDue is shown until filterType emits; the choices are rebuilt from
            // fieldReportPastDueFilters into an array on each recomposition.
            FilterTypeSetting(
                selectedFilter = teamsDueDatesViewModel.filterType.observeAsState(FieldReportCourseTypeFilter.AllPastDue).value,
                isPhone = isPhone,
                expanded = teamsDueDatesViewModel.filterExpanded.observeAsState(false).value,
                enabled = enabled,
                filterOptions = fieldReportPastDueFilters.toTypedArray(),
                showFilterSettings = { openSheet(BottomSheetType.FILTER_OPTIONS) },
                onFilterMenuStateUpdate = teamsDueDatesViewModel::filterMenuStateUpdate,
                onFilterSelected = teamsDueDatesViewModel::filterOptionSelected
            )
        },
        isPhone
    )
}
