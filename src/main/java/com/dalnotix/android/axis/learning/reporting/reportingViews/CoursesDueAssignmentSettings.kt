/*
 * Builds the sort and filter controls for the courses-due report by handing two composable slots
 * to ReportingSettings. Each slot observes the view model's LiveData for the current selection and
 * whether its menu is expanded, then passes these to SortOrderSetting or FilterTypeSetting. User
 * choices and menu open/close events go straight back to view model methods. Opening the full
 * settings calls openSheet with the matching BottomSheetType, so the caller shows the bottom
 * sheet.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.fieldReportPastDueFilters
import com.dalnotix.android.axis.learning.reporting.BottomSheetType
import com.dalnotix.android.axis.learning.reporting.CoursesDueDatesViewModel

/**
 * isPhone and enabled are forwarded unchanged to both settings. sortOptions maps each sort option
 * to an Int that is passed straight to SortOrderSetting.
 */
@Composable
fun CoursesDueAssignmentSettings(
    coursesDueDatesViewModel: CoursesDueDatesViewModel,
    sortOptions: Map<FieldReportSortOption, Int>,
    isPhone: Boolean,
    enabled: Boolean,
    openSheet: (BottomSheetType) -> Unit,
) {
    // Until the LiveData emits, sort defaults to ascending by due dates, filter defaults to
    // AllPastDue, and both menus are collapsed. Because the filter value is asserted with !!,
    // filterType must never emit null. The filter choices are rebuilt from
    // fieldReportPastDueFilters as an array on each recomposition.
    ReportingSettings(
        sortOptionSettings = {
            val sortOption by coursesDueDatesViewModel.sortOption
                .observeAsState(FieldReportSortOption.ASCENDING_BY_DUE_DATES)
            val sortExpanded by coursesDueDatesViewModel.sortExpanded
                .observeAsState(false)

            SortOrderSetting(
                sortOptions = sortOptions,
                selectedOption = sortOption,
                isPhone = isPhone,
                expanded = sortExpanded,
                enabled = enabled,
                onSortMenuStateUpdate = coursesDueDatesViewModel::sortMenuStateUpdate,
                onSortOptionSelected = coursesDueDatesViewModel::sortOptionSelected,
                showSortSettings = { openSheet(BottomSheetType.SORT_OPTIONS) }
            )
        },
        filterSettings = {
            val filter by coursesDueDatesViewModel.filterType
                .observeAsState(FieldReportCourseTypeFilter.AllPastDue)
            val filterExpanded by coursesDueDatesViewModel.filterExpanded
                .observeAsState(false)
            FilterTypeSetting(
                selectedFilter = filter!!,
                isPhone = isPhone,
                expanded = filterExpanded,
                enabled = enabled,
                filterOptions = fieldReportPastDueFilters.toTypedArray(),
                onFilterMenuStateUpdate = coursesDueDatesViewModel::filterMenuStateUpdate,
                showFilterSettings = { openSheet(BottomSheetType.FILTER_OPTIONS) },
                onFilterSelected = coursesDueDatesViewModel::filterOptionSelected
            )
        },
        isPhone
    )
}
