/*
 * Wraps a course assignment and its progress state, taken from a pair, into an active-courses list
 * item.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.ActiveCourses
import com.dalnotix.android.axis.learning.ProgressWithCount
import com.dalnotix.api.CourseAssignment

internal suspend fun myActiveCoursesCourse(
    state: Pair<CourseAssignment, ProgressWithCount>,
): ActiveCourses.Course = ActiveCourses.Course(
    state.first,
    state.second,
)
