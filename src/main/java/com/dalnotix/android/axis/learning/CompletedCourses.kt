/*
 * Models the rows of a completed-courses list: course entries plus two header rows, each header
 * carrying a headerCount.
 */
package com.dalnotix.android.axis.learning

import com.dalnotix.api.CourseAssignment

sealed class CompletedCourses {
    data class Course(val course: CourseAssignment, val recentState: RecentWithCount) :
        CompletedCourses()

    data class Last7Days(val headerCount: Int) : CompletedCourses()
    data class Older(val headerCount: Int) : CompletedCourses()
}
