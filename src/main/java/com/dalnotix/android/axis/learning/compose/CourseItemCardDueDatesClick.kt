/*
 * Turns a one-argument due-dates callback into a parameterless click handler.
 */
package com.dalnotix.android.axis.learning.compose

import com.dalnotix.api.FieldReportCourseDetails

internal class CourseItemCardDueDatesClick(
    private val onDueDatesClick: (FieldReportCourseDetails) -> Unit,
    private val fieldReportCourseDetails: FieldReportCourseDetails
) : () -> Unit {
    /**
     * Each click passes the same course details captured at construction.
     */
    override fun invoke() {
        onDueDatesClick.invoke(fieldReportCourseDetails)
    }
}
