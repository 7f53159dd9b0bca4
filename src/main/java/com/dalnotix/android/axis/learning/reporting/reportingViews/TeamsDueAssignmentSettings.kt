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

@Composable
fun TeamsDueAssignmentSettings(
    teamsDueDatesViewModel: TeamsDueDatesViewModel,
    sortOptions: Map<FieldReportSortOption, Int>,
    isPhone: Boolean,
    enabled: Boolean,
    openSheet: (BottomSheetType) -> Unit
) {
    // The first slot holds the sort control, the second the filter control.
    ReportingSettings(
        {
            SortOrderSetting(
                sortOptions = sortOptions,
                sortOption = teamsDueDatesViewModel.sortOption.observeAsState(FieldReportSortOption.ASCENDING_BY_DUE_DATES).value,
                isPhone = isPhone,
                isExpanded = teamsDueDatesViewModel.sortExpanded.observeAsState(false).value,
                enabled = enabled,
                sortMenuStateChange = teamsDueDatesViewModel::sortMenuStateUpdate,
                sortOptionSelection = teamsDueDatesViewModel::sortOptionSelected,
                openSheet = { openSheet(BottomSheetType.SORT_OPTIONS) }
            )
        },
        {
            FilterTypeSetting(
                filterType = teamsDueDatesViewModel.filterType.observeAsState(FieldReportCourseTypeFilter.AllPastDue).value,
                isPhone = isPhone,
                isExpanded = teamsDueDatesViewModel.filterExpanded.observeAsState(false).value,
                enabled = enabled,
                filterTypes = fieldReportPastDueFilters.toTypedArray(),
                openSheet = { openSheet(BottomSheetType.FILTER_OPTIONS) },
                filterMenuStateChange = teamsDueDatesViewModel::filterMenuStateUpdate,
                filterOptionSelection = teamsDueDatesViewModel::filterOptionSelected
            )
        },
        isPhone
    )
}
