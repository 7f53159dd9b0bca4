/*
 * Builds the course reporting settings panel by giving ReportingSettings two composable slots, one
 * for sorting and one for filtering. Each slot picks its option list by whether due dates are
 * enabled. It then reads the view model's LiveData for the current choice and whether the menu is
 * open, and passes these to the shared setting widget. The view model's method references handle
 * the widget's callbacks, so menu toggles and selections are routed back to the view model.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.courseSortOptions
import com.dalnotix.android.axis.learning.courseSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFiltersWithoutDueDate
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel

@Composable
fun CourseReportingSettings(
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    // The slots are composable lambdas run inside ReportingSettings, so their observeAsState calls
    // subscribe wherever ReportingSettings places them. isPhone is passed both here and to each
    // widget.
    ReportingSettings(
        sortOptionSettings = {
            val courseSortOptions = if (dueDateEnabled) {
                // With due dates enabled the full sort list is used. Otherwise the list without
                // due-date options is used, so a phone or tablet user cannot pick a sort that
                // depends on due dates.
                courseSortOptions
            } else {
                courseSortOptionsWithoutDueDate
            }

            val fieldReportSortOption by fieldReportingViewModel.fieldReportCourseSortOption.observeAsState(
                FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS
            )
            val sortExpanded by fieldReportingViewModel.fieldReportSortExpanded.observeAsState(false)
            SortOrderSetting(
                sortOptions = courseSortOptions,
                selectedOption = fieldReportSortOption,
                isPhone = isPhone,
                expanded = sortExpanded ?: false,
                enabled = enabled,
                onSortMenuStateUpdate = fieldReportingViewModel::onSortMenuStateUpdate,
                onSortOptionSelected = fieldReportingViewModel::onCourseSortOptionSelected,
                showSortSettings = fieldReportingViewModel::showCourseSortSettings
            )
        },
        filterSettings = {
            val courseTypeFilters = if (dueDateEnabled) {
                // Same rule as the sort list: the filter choices drop their due-date entries when
                // dueDateEnabled is false. The chosen list is converted to an array because
                // FilterTypeSetting takes its options that way.
                fieldReportCourseTypeFilters
            } else {
                fieldReportCourseTypeFiltersWithoutDueDate
            }

            val courseFilterType by fieldReportingViewModel.fieldReportCourseFilterType.observeAsState(
                FieldReportCourseTypeFilter.ActiveCourses
            )
            val isFilterExpanded by fieldReportingViewModel.fieldReportFilterExpanded.observeAsState(
                false
            )
            FilterTypeSetting(
                selectedFilter = courseFilterType!!,
                isPhone = isPhone,
                expanded = isFilterExpanded ?: false,
                enabled = enabled,
                filterOptions = courseTypeFilters.toTypedArray(),
                onFilterMenuStateUpdate = fieldReportingViewModel::onFilterMenuStateUpdate,
                showFilterSettings = fieldReportingViewModel::showCourseFilterSettings,
                onFilterSelected = fieldReportingViewModel::onCourseFilterSelected
            )
        },
        isPhone = isPhone
    )
}
