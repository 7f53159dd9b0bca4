@file:JvmName("ManagerViewModelKt")

package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.ui.AssignmentCompletionStatus
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils

/**
 * Check status of course from the CourseAssignment.
 */
fun TeamCourseAssignee.courseNotCompleted(isRemoteSignOffOn: Boolean): Boolean =
    CourseAssignmentUtils.assignmentCompletionStatus(
        courseAssignment,
        isRemoteSignOffOn
    ) != AssignmentCompletionStatus.Complete
