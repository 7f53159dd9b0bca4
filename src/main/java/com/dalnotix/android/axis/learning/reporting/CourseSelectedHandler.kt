/*
 * Wraps the view model's course selection callback as a function object, forwarding each chosen
 * course unchanged to onCourseSelected.
 */
package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.api.FieldReportCourseDetails

internal class CourseSelectedHandler(
    private val fieldReportingViewModel: FieldReportingViewModel,
) : Function1<FieldReportCourseDetails, Unit> {
    override fun invoke(course: FieldReportCourseDetails) {
        fieldReportingViewModel.onCourseSelected(course)
    }
}
