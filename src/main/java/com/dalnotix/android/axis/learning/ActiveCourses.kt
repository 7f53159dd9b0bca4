package com.dalnotix.android.axis.learning

import com.dalnotix.api.CourseAssignment

/**
 * Items of an active courses list: a course, or a header carrying the count of in progress or
 * not started courses.
 */
sealed class ActiveCourses {

    /**
     * Data structure that wraps [CourseAssignment] and [ProgressWithCount].
     */
    data class Course(
            val course: CourseAssignment,
            val progressState: ProgressWithCount
    ) : ActiveCourses()

    /**
     * Header with the count of in progress courses.
     */
    data class InProgressCount(val headerCount: Int) : ActiveCourses()

    /**
     * Header with the count of not started courses.
     */
    data class UnStartedCount(val headerCount: Int) : ActiveCourses()
}
