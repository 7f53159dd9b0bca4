package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.reporting.dataSource.AssignedCourseRequestDetails
import com.dalnotix.android.axis.learning.reporting.dataSource.AssignedDueCoursesRequestDetails
import com.dalnotix.api.AssignedCoursesRequest

/**
 * True when the course-level manager-approval gate is blocking sign-off:
 * `courseLevelSignOffRequired = true`, the assignee has marked the course
 * complete, but no trainer/manager has signed off yet.
 */
fun AssignmentCardData.hasPendingApprovalForCourse(): Boolean =
    courseLevelSignOffRequired &&
        assigneeCompletionTimestamp != null &&
        signedOffAt == null &&
        trainerSignOffTimestamp == null

/**
 * Abstraction over assignment completion state that hides the flag-based detection logic.
 */
private fun AssignmentCardData.isAssignmentCompleted(): Boolean =
    if (courseLevelSignOffRequired) {
        // Course-level sign-off required:
        // Completed = someone (user or trainer) already signed off
        signedOffAt != null ||
            trainerSignOffTimestamp != null ||
            !signOffTrainerName.isNullOrEmpty()
    } else {
        // No course-level sign-off: completed once the assignee completion timestamp
        // or a sign-off trainer name is present
        assigneeCompletionTimestamp != null ||
            !signOffTrainerName.isNullOrEmpty()
    }

/**
 * Determines whether action buttons should be shown for this card.
 *
 * Only managers acting on someone else's assignment get actions. When the
 * manager action reason feature is enabled, actions are offered for any
 * incomplete assignment; otherwise pending approvals are excluded as well.
 */
fun AssignmentCardData.shouldOfferActions(isManagerActionReasonEnabled: Boolean): Boolean {
    // Non-managers and cards for the manager's own assignment never get actions, whatever the flag
    // or completion state. Both mappers set currentUserIsAssignee to true when userId is null, so
    // an unknown signed-in user also ends here.
    if (!isUserManager || currentUserIsAssignee) return false
    // Matching on a Boolean with both true and false is exhaustive, so no else branch is needed;
    // each branch must cover its case on its own.
    return when (isManagerActionReasonEnabled) {
        // A pending approval is not completed unless signOffTrainerName is non-empty, so with the
        // flag on managers can act on courses awaiting their approval. A non-empty
        // signOffTrainerName alone counts as completed in both branches, even when both sign-off
        // timestamps are null.
        true -> !isAssignmentCompleted()
        // With the flag off, a pending approval is hidden even though it is not counted as
        // completed. Example: courseLevelSignOffRequired = true, assigneeCompletionTimestamp =
        // 1000, signedOffAt and trainerSignOffTimestamp null, signOffTrainerName null gives
        // pending = true and completed = false, so this branch returns false while the enabled
        // branch returns true.
        false -> !(hasPendingApprovalForCourse() || isAssignmentCompleted())
    }
}

/**
 * Maps a rich [AssignedCourseRequestDetails] (from Assigned Courses) into
 * an [AssignmentCardData]. `courseVersion` is populated from the server
 * value.
 *
 * @param userId The signed-in user's id, or `null` if unavailable.
 *   When available, `currentUserIsAssignee` is true only when `learnerId == userId`.
 *   When `null`, it falls back to true, so the card offers no manager actions.
 */
fun AssignedCourseRequestDetails.toAssignmentCardData(userId: String?) =
    AssignmentCardData(
        learnerName = learnerName,
        learnerUserName = learnerUserName,
        isUserManager = isUserManager,
        signOff = assignedCoursesRequest.signOff,
        assignedCourseId = assignedCoursesRequest.assignedCourseId,
        learnerId = assignedCoursesRequest.learnerId,
        stepsCompleted = assignedCoursesRequest.stepsCompleted,
        totalSteps = assignedCoursesRequest.totalSteps,
        signedOffAt = assignedCoursesRequest.signedOffAt,
        trainerSignOffTimestamp = assignedCoursesRequest.trainerSignOffTimestamp,
        completionPercentage = assignedCoursesRequest.completionPercentage,
        dueDate = assignedCoursesRequest.dueDate,
        courseVersion = assignedCoursesRequest.courseVersion,
        currentUserIsAssignee = if (userId == null) true else assignedCoursesRequest.learnerId == userId,
        courseLevelSignOffRequired = assignedCoursesRequest.courseLevelSignOffRequired,
        assigneeCompletionTimestamp = assignedCoursesRequest.assigneeCompletionTimestamp,
        signOffTrainerName = assignedCoursesRequest.signOffTrainerName,
    )

/**
 * True when the course-level manager-approval gate is blocking sign-off for
 * this request: sign-off is required, the assignee has completed the course,
 * but no trainer/manager has signed off yet.
 */
fun AssignedCoursesRequest.hasPendingApprovalForCourse(): Boolean =
    courseLevelSignOffRequired &&
        assigneeCompletionTimestamp != null &&
        signedOffAt == null &&
        trainerSignOffTimestamp == null

/**
 * Maps a lean [AssignedDueCoursesRequestDetails] (from Reporting - Due Courses)
 * into an [AssignmentCardData]. `courseVersion` is left null.
 *
 * @param userId The signed-in user's id, or `null` if unavailable.
 *   When available, `currentUserIsAssignee` is true only when `learnerId == userId`.
 *   When `null`, it falls back to true, so the card offers no manager actions.
 */
fun AssignedDueCoursesRequestDetails.toAssignmentCardData(userId: String?) =
    AssignmentCardData(
        learnerName = learnerName,
        learnerUserName = learnerUserName,
        isUserManager = isUserManager,
        signOff = assignedDueCoursesRequest.signOff,
        assignedCourseId = assignedDueCoursesRequest.assignedCourseId,
        learnerId = assignedDueCoursesRequest.learnerId,
        stepsCompleted = assignedDueCoursesRequest.stepsCompleted,
        totalSteps = assignedDueCoursesRequest.totalSteps,
        signedOffAt = assignedDueCoursesRequest.signedOffAt,
        trainerSignOffTimestamp = assignedDueCoursesRequest.trainerSignOffTimestamp,
        completionPercentage = assignedDueCoursesRequest.completionPercentage,
        dueDate = assignedDueCoursesRequest.dueDate,
        courseVersion = null, // not present in Due Courses data
        currentUserIsAssignee = if (userId == null) true else assignedDueCoursesRequest.learnerId == userId,
        courseLevelSignOffRequired = assignedDueCoursesRequest.courseLevelSignOffRequired,
        assigneeCompletionTimestamp = assignedDueCoursesRequest.assigneeCompletionTimestamp,
        signOffTrainerName = assignedDueCoursesRequest.signOffTrainerName,
    )
