/*
 * Completion stages of an assignment, including two approval-pending variants.
 */
package com.dalnotix.android.axis.learning.ui

enum class AssignmentCompletionStatus {
    NotStarted,
    InProgress,
    InProgressPendingApproval,
    CompleteNeedingStepApproval,
    Complete
}
