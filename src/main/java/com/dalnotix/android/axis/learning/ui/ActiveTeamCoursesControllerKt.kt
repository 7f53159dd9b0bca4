/*
 * Counts for a course card. memberCount is the number of assignees. completedCount counts
 * assignments that have a completion timestamp and, when remote sign-off is on, also leaves out
 * those pending approval.
 */
@file:JvmName("ActiveTeamCoursesControllerKt")

package com.dalnotix.android.axis.learning.ui

import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment

fun memberCount(assignees: List<AuthoredTeamCourseAssignee>) = assignees.size

fun completedCount(courses: List<CourseAssignment>, remoteSignOffEnabled: Boolean) = if (remoteSignOffEnabled) {
    courses.filter { it.assigneeCompletionTimestamp != null && !CourseAssignmentUtils.hasPendingApprovalForCourse(it) }.size
} else {
    courses.filter { it.assigneeCompletionTimestamp != null }.size
}
