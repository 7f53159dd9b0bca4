package com.dalnotix.android.axis

import com.dalnotix.android.axis.learning.ui.AssignmentCompletionStatus
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.api.CourseAssignment

const val ANALYTICS_SELECT_TRAINEE_COURSE_NOT_STARTED = "Not Started"
const val ANALYTICS_SELECT_TRAINEE_COURSE_IN_PROGRESS = "In Progress"
const val ANALYTICS_SELECT_TRAINEE_COURSE_COMPLETED = "Completed"

fun CourseAssignment.getCourseCompletionStatusForAnalytics(remoteSignOffEnabled: Boolean) : String {
    val status = CourseAssignmentUtils.assignmentCompletionStatus(this, remoteSignOffEnabled)
    // There is no else branch, so a new AssignmentCompletionStatus value will not compile until it
    // is mapped to one of the three analytics labels.
    return when (status) {
        // Completion that still needs step approval is reported as Completed, so analytics only
        // ever sees three buckets.
        AssignmentCompletionStatus.Complete, AssignmentCompletionStatus.CompleteNeedingStepApproval -> ANALYTICS_SELECT_TRAINEE_COURSE_COMPLETED
        AssignmentCompletionStatus.InProgress, AssignmentCompletionStatus.InProgressPendingApproval -> ANALYTICS_SELECT_TRAINEE_COURSE_IN_PROGRESS
        AssignmentCompletionStatus.NotStarted -> ANALYTICS_SELECT_TRAINEE_COURSE_NOT_STARTED
    }
}
