/*
 * Screen states for assignee detail: a data-free Loading marker plus four states, each carrying
 * the assignment and the remote sign-off flag, so a when over them is exhaustive.
 */
package com.dalnotix.android.axis.learning.ui

import com.dalnotix.api.CourseAssignment

sealed class AssigneeDetailState {
    class InProgress(
        val courseAssignment: CourseAssignment,
        val remoteSignOffEnabled: Boolean
    ) : AssigneeDetailState()
    class NotStarted(
        val courseAssignment: CourseAssignment,
        val remoteSignOffEnabled: Boolean
    ) : AssigneeDetailState()
    object Loading : AssigneeDetailState()
    class PendingCourseApproval(
        val courseAssignment: CourseAssignment,
        val remoteSignOffEnabled: Boolean
    ) : AssigneeDetailState()
    class Complete(
        val courseAssignment: CourseAssignment,
        val remoteSignOffEnabled: Boolean
    ) : AssigneeDetailState()
}
