/*
 * Draws one course-type filter as a checkable menu option. The filter's stringId is passed as the
 * first argument, and the option is checked exactly when the filter equals the selected one.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter

internal class FilterTypeSettingOption(
    private val filter: FieldReportCourseTypeFilter,
    private val selectedFilter: FieldReportCourseTypeFilter
) {
    @Composable
    operator fun invoke() {
        CheckableMenuOption(
            filter.stringId,
            selectedFilter == filter,
        )
    }
}
