/*
 * Implements a filter-selected callback as a no-op; the chosen filter is ignored.
 */
package com.dalnotix.android.axis.learning.compose

import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter

internal object CourseTypeSettingPreviewFilterSelected : (FieldReportCourseTypeFilter) -> Unit {
    override fun invoke(p1: FieldReportCourseTypeFilter) = Unit
}
