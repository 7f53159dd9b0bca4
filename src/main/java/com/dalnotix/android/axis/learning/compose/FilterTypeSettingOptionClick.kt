/*
 * Click handler for one filter option. It first reports the filter, then passes false to the
 * menu-state callback.
 */
package com.dalnotix.android.axis.learning.compose

import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter

internal class FilterTypeSettingOptionClick(
    private val onFilterSelected: (FieldReportCourseTypeFilter) -> Unit,
    private val filter: FieldReportCourseTypeFilter,
    private val onFilterMenuStateUpdate: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The selection is reported before the menu-state update, so the filter is delivered
        // before false is sent.
        onFilterSelected(filter)
        onFilterMenuStateUpdate(false)
    }
}
