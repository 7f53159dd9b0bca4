/*
 * Wraps the view model's due-date card callback as a function object, forwarding each course
 * unchanged to onCoursesDueDateCardSelected.
 */
package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.api.FieldReportCourseDetails

internal class CourseDueDateHandler(
    private val fieldReportingViewModel: FieldReportingViewModel,
) : Function1<FieldReportCourseDetails, Unit> {
    override fun invoke(course: FieldReportCourseDetails) {
        fieldReportingViewModel.onCoursesDueDateCardSelected(course)
    }
}
