package com.dalnotix.android.axis.learning.repository

/**
 * Unified, source-agnostic representation of an assignment card.
 *
 * [AssignedCourseRequestDetails] (includes a course version) and
 * [AssignedDueCoursesRequestDetails] (no course version) are both mapped
 * into this shape.
 *
 * Fields not present in the Due Courses source (e.g. [courseVersion]) are
 * left null.
 */
data class AssignmentCardData(
    val learnerName: String,
    val learnerUserName: String,
    val isUserManager: Boolean = false,
    // Sign-off / assignment data
    val signOff: Int,
    val assignedCourseId: String,
    val learnerId: String,
    // Progress data
    val stepsCompleted: Int,
    val totalSteps: Int,
    val signedOffAt: Long?,
    val trainerSignOffTimestamp: Long?,
    val completionPercentage: Float,
    val dueDate: String?,
    // Version data — null when source doesn't carry courseVersion (Due Courses)
    val courseVersion: Int?,
    // Permission context
    val currentUserIsAssignee: Boolean,
    // Completion timestamp fields — mirrored from AssignedCoursesRequest
    val courseLevelSignOffRequired: Boolean,
    val assigneeCompletionTimestamp: Long?,
    val signOffTrainerName: String?
)
