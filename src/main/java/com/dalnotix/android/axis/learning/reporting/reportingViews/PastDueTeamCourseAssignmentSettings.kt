/*
 * Builds the sort and filter controls for the past-due team course report by handing two
 * composable slots to ReportingSettings. Each slot observes LiveData on the view model, showing
 * ascending by due dates, the AllPastDue filter and collapsed menus until the model emits a value.
 * Menu toggles and selections go straight back to the model's handlers. The show-settings
 * callbacks ask the caller to open the sort or filter bottom sheet through openSheet. The same
 * enabled flag applies to both controls.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.fieldReportPastDueFilters
import com.dalnotix.android.axis.learning.reporting.BottomSheetType
import com.dalnotix.android.axis.learning.reporting.DueDatesForTeamCourseViewModel

/**
 * @method  PastDueTeamCourseAssignmentSettings
 * View for past due team course assignment settings.
 */
@Composable
fun PastDueTeamCourseAssignmentSettings(
    model: DueDatesForTeamCourseViewModel,
    sortOptions: Map<FieldReportSortOption, Int>,
    isPhone: Boolean,
    enabled: Boolean,
    openSheet: (BottomSheetType) -> Unit
) {
    // Only the past-due filters are offered, so the selected filter should be one of them. The
    // filter slot uses filterType!!, which needs model.filterType never to emit null; a null value
    // would make composition throw.
    ReportingSettings(
        sortOptionSettings = {
            val sortOption by model.sortOption.observeAsState(FieldReportSortOption.ASCENDING_BY_DUE_DATES)
            val sortExpanded by model.sortExpanded.observeAsState(false)

            SortOrderSetting(
                sortOptions = sortOptions,
                selectedOption = sortOption,
                isPhone = isPhone,
                expanded = sortExpanded,
                enabled = enabled,
                onSortMenuStateUpdate = model::sortMenuStateUpdate,
                onSortOptionSelected = model::sortOptionSelected,
                showSortSettings = { openSheet(BottomSheetType.SORT_OPTIONS) }
            )
        },
        filterSettings = {
            val filterType by model.filterType.observeAsState(FieldReportCourseTypeFilter.AllPastDue)
            val filterExpanded by model.filterExpanded.observeAsState(false)

            FilterTypeSetting(
                selectedFilter = filterType!!,
                isPhone = isPhone,
                expanded = filterExpanded,
                enabled = enabled,
                filterOptions = fieldReportPastDueFilters.toTypedArray(),
                onFilterMenuStateUpdate = model::filterMenuStateUpdate,
                showFilterSettings = { openSheet(BottomSheetType.FILTER_OPTIONS) },
                onFilterSelected = model::filterOptionSelected
            )
        },
        isPhone = isPhone
    )
}
