/*
 * Builds the settings area for the assigned-course report by handing a sort row and a filter row,
 * as two composable lambdas, to ReportingSettings together with isPhone. Current selections and
 * menu-expanded flags arrive as parameters, and each user action goes back through method
 * references on the reporting interface, so this composable keeps no state of its own.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.viewmodel.ReportingAssignedCourseReportingInterface

/**
 * Expression-bodied, so it returns whatever ReportingSettings returns; menus only open or change
 * when the interface updates the flags passed back in.
 */
@Composable
fun ReportingAssignedCourseSettings(
    sortOptions: Map<FieldReportSortOption, Int>,
    sortOption: FieldReportSortOption,
    filterOptions: Array<FieldReportCourseTypeFilter>,
    courseFilterOption: FieldReportCourseTypeFilter,
    isPhone: Boolean, enabled: Boolean,
    isSortExpanded: Boolean, isFilterExpanded: Boolean,
    fieldReportingInterface: ReportingAssignedCourseReportingInterface,
) = ReportingSettings(
    {
        // The sort row gets the option-to-label map, the current option, the layout flag and the
        // menu state, and reports menu toggles, picks and the show-settings request to the
        // interface.
        SortOrderSetting(
            sortOptions,
            sortOption,
            isPhone,
            isSortExpanded,
            enabled,
            fieldReportingInterface::onAssignedCourseSortMenuStateUpdate,
            fieldReportingInterface::onAssignedCourseSortOptionSelected,
            fieldReportingInterface::showSortSettings
        )
    },
    {
        // Arguments are positional, so they must follow FilterTypeSetting's parameter order, which
        // here puts the show-settings callback before the selection callback, the reverse of the
        // sort row.
        FilterTypeSetting(
            courseFilterOption,
            isPhone,
            isFilterExpanded,
            enabled,
            filterOptions,
            fieldReportingInterface::onAssignedCourseFilterMenuStateUpdate,
            fieldReportingInterface::showFilterSettings,
            fieldReportingInterface::onAssignedCourseFilterOptionSelected
        )
    },
    isPhone
)
