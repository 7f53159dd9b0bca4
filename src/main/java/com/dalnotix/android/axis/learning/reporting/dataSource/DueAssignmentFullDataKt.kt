/*
 * Decides whether a course is waiting for sign-off approval. This is true when course-level
 * sign-off is required, the assignee has recorded completion, and neither signedOffAt nor
 * trainerSignOffTimestamp is set. The JvmName fixes the class name that Java callers see.
 */
@file:JvmName("DueAssignmentFullDataKt")

package com.dalnotix.android.axis.learning.reporting.dataSource

import com.dalnotix.api.AssignedDueCoursesRequest
import com.dalnotix.api.TeamDueCourseItem

fun AssignedDueCoursesRequest.hasPendingApprovalForCourse(): Boolean {
    val courseLacksTimestamp = this.signedOffAt == null && this.trainerSignOffTimestamp == null
    val hasCourseLevelSignoff = this.courseLevelSignOffRequired
    val hasAssigneeCompletionTimestamp = this.assigneeCompletionTimestamp != null

    // Example: sign-off required, a completion timestamp set and both sign-off timestamps null
    // gives true. If either sign-off timestamp is set, the result is false.
    return hasCourseLevelSignoff && hasAssigneeCompletionTimestamp && courseLacksTimestamp
}

/**
 * Applies the same rule to team items, so keep the two functions in step.
 */
fun TeamDueCourseItem.hasPendingApprovalForCourse(): Boolean {
    val courseLacksTimestamp = this.signedOffAt == null && this.trainerSignOffTimestamp == null
    val hasCourseLevelSignoff = this.courseLevelSignOffRequired
    val hasAssigneeCompletionTimestamp = this.assigneeCompletionTimestamp != null
    return hasCourseLevelSignoff && hasAssigneeCompletionTimestamp && courseLacksTimestamp
}
