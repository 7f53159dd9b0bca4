/*
 * Wraps a course assignment and its recent-completion state, taken from a pair, into a
 * completed-courses list item.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.CompletedCourses
import com.dalnotix.android.axis.learning.RecentWithCount
import com.dalnotix.api.CourseAssignment

internal suspend fun myCompletedCoursesCourse(
    state: Pair<CourseAssignment, RecentWithCount>,
): CompletedCourses.Course = CompletedCourses.Course(
    state.first,
    state.second,
)
