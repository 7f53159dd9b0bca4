/*
 * These extensions apply the assignment completion rules to CourseCompletionDetails records used
 * in reporting. They decide whether a manager viewing someone else's record is offered actions,
 * and they map the numeric signOff field to a SignOffState. The pending-approval and completion
 * checks use the same logic as the CourseAssignment versions and must be kept consistent with
 * them.
 */
package com.dalnotix.android.axis.learning.utils

import com.dalnotix.android.axis.learning.SignOffState
import com.dalnotix.android.axis.learning.reporting.CourseCompletionDetailsWithCurrentUserState
import com.dalnotix.api.CourseCompletionDetails

fun CourseCompletionDetails.hasPendingApprovalForCourse(): Boolean =
    courseLevelSignOffRequired && assigneeCompletionTimestamp != null && signedOffAt == null && trainerSignOffTimestamp == null

fun CourseCompletionDetailsWithCurrentUserState.shouldOfferActions(
    isManagerActionReasonEnabled: Boolean,
): Boolean {
    // The viewer must be a manager and not the assignee. When the reason feature is enabled,
    // actions stay available during pending course approval; when it is disabled, pending approval
    // hides them.
    return isUserManager && currentUserIsAssignee.not() && when (isManagerActionReasonEnabled) {
        true -> courseCompletionDetails.isAssignmentCompleted().not()
        false -> !(courseCompletionDetails.hasPendingApprovalForCourse() || courseCompletionDetails.isAssignmentCompleted())
    }
}

fun CourseCompletionDetails.isAssignmentCompleted(): Boolean =
    if (courseLevelSignOffRequired) {
        signedOffAt != null || trainerSignOffTimestamp != null || !signOffTrainerName.isNullOrEmpty()
    } else {
        assigneeCompletionTimestamp != null || !signOffTrainerName.isNullOrEmpty()
    }

/**
 * A signOff of 0 is REQUESTED whatever the timestamps say. A signOff of 1 is APPROVED only when a
 * sign-off timestamp exists, and every other combination is OTHER.
 */
fun CourseCompletionDetails.signOffState(): SignOffState =
    when {
        signOff == 0 -> SignOffState.REQUESTED
        signOff == 1 && (signedOffAt != null || trainerSignOffTimestamp != null) -> SignOffState.APPROVED
        else -> SignOffState.OTHER
    }
