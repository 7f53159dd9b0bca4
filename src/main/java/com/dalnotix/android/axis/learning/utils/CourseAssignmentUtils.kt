
/*
 * Extension functions here turn a CourseAssignment and its steps into booleans, progress counts
 * and statuses for the learning screens, and the CourseAssignmentUtils object exposes the same
 * functions as static methods for Java callers. Most answers depend on which timestamps are set
 * (assignee completion, trainer sign-off, signedOffAt) and on whether course-level or step-level
 * sign-off is required. Several answers also depend on a remote sign-off flag passed in by the
 * caller. The progress functions share one counting rule: the course itself counts as one more
 * unit after its steps. Because of that rule, courseProgressValue and courseStepCount must stay in
 * step with each other.
 */
package com.dalnotix.android.axis.learning.utils

import android.content.res.Resources
import com.google.firebase.Timestamp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.MarkCompleteReasons
import com.dalnotix.android.axis.learning.ui.AssignmentCompletionStatus
import com.dalnotix.android.axis.learning.ui.CourseCompletionStatus
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep

/**
 * When course-level sign-off is required, the assignee finishing the course is not enough; a
 * sign-off timestamp is needed instead. A non-empty trainer name counts as completion in either
 * branch.
 */
fun CourseAssignment.isAssignmentCompleted(): Boolean =
    if (courseLevelSignOffRequired) {
        signedOffAt != null || trainerSignOffTimestamp != null || !signOffTrainerName.isNullOrEmpty()
    } else {
        assigneeCompletionTimestamp != null || !signOffTrainerName.isNullOrEmpty()
    }

/**
 * Only step timestamps are checked, so a course-level completion alone does not make this true.
 */
fun CourseAssignment.isStarted(): Boolean = steps.any { it.assigneeCompletionTimestamp != null }

/**
 * All four conditions must hold: a known caller, who is not the assignee, on an assignment the
 * assignee has not completed, with the manager team role.
 */
fun CourseAssignment.canDelete(currentUserId: String?, teamRole: String?): Boolean {
    return currentUserId != null && assigneeId != currentUserId && assigneeCompletionTimestamp == null && teamRole == Role.MANAGER.role
}

/**
 * A null step list yields false rather than throwing.
 */
fun CourseAssignment.hasPendingApprovalForSteps(): Boolean = steps?.any { it.needsSignOff() } == true

/**
 * A step needs sign-off only after the assignee has finished it, it requires trainer sign-off, and
 * no signer is recorded yet.
 */
fun CourseAssignmentStep.needsSignOff(): Boolean {
    return trainerSignOffRequired == true && assigneeCompletionTimestamp != null && signedOffBy.isNullOrEmpty()
}

/**
 * Unlike needsSignOff, an unfinished step counts here even when it needs no sign-off.
 */
fun CourseAssignmentStep.isIncompleteOrNeedsSignOff(): Boolean {
    return assigneeCompletionTimestamp == null || (trainerSignOffRequired == true && signedOffBy.isNullOrEmpty())
}

fun CourseAssignmentStep.showInitialsRequired(): Boolean {
    return trainerSignOffRequired!! && trainerSignOffTimestamp == null && assigneeCompletionTimestamp != null
}

fun CourseAssignmentStep.showAwaitingApprovals(course: CourseAssignment): Boolean {
    return trainerSignOffRequired!! && signedOffAt == null && assigneeCompletionTimestamp != null && course.signOffTrainerName == null
}

/**
 * True between the assignee finishing and any course-level sign-off being recorded.
 */
fun CourseAssignment.hasPendingApprovalForCourse(): Boolean =
    courseLevelSignOffRequired && assigneeCompletionTimestamp != null && signedOffAt == null && trainerSignOffTimestamp == null

fun CourseAssignment.hasManagerSignOffAtCourseLevel(): Boolean =
    courseLevelSignOffRequired && (signedOffAt != null || trainerSignOffTimestamp != null)

fun CourseAssignment.hasMarkCompleteReasonOrComments(): Boolean {
    return !comment.isNullOrEmpty() || !reason.isNullOrEmpty()
}

/**
 * The stored reason is matched against key slugs, and the matching key's string resource is looked
 * up. An unknown or null reason falls back to not_available.
 */
fun CourseAssignment.markCompleteReason(resources: Resources): String {
    return resources.getString(MarkCompleteReasons.keys.find { it.slug == reason }?.let { slug ->
        MarkCompleteReasons[slug]?.reason
    } ?: R.string.not_available)
}

private const val COMPLETED_PERCENTAGE = 100

/**
 * The receiver is not read; every check uses courseAssignment. With the flag off the answer is
 * always false.
 */
fun CourseAssignment.shouldSignOffCourse(courseAssignment: CourseAssignment, remoteSignOffEnabled: Boolean): Boolean {
    return if (!remoteSignOffEnabled) {
        false
    } else {
        val steps = courseAssignment.steps
        // The course must be finished by the assignee, not yet signed off at course level, and
        // every step must be finished with any required step sign-off done.
        courseAssignment.courseLevelSignOffRequired && courseAssignment.signedOffBy.isNullOrEmpty() && courseAssignment.assigneeCompletionTimestamp != null && courseAssignment.trainerSignOffTimestamp == null && steps.none { it.isIncompleteOrNeedsSignOff() }
    }
}

/**
 * The order of the cases matters. For example, an assignee-completed course still awaiting course
 * approval reaches PendingApproval before the timestamp case can mark it Complete.
 */
fun CourseAssignment.getCompletionStatus(isRemoteSignOffOn: Boolean): CourseCompletionStatus {
    return if (isRemoteSignOffOn) {
        when {
            hasManagerSignOffAtCourseLevel() -> CourseCompletionStatus.Complete()
            hasPendingApprovalForCourse() || hasPendingApprovalForSteps() -> CourseCompletionStatus.PendingApproval()
            assigneeCompletionTimestamp != null -> CourseCompletionStatus.Complete()
            courseProgressValue() > 0 -> CourseCompletionStatus.InProgress()
            else -> CourseCompletionStatus.NotStarted()
        }
    } else {
        // Without remote sign-off, approvals are ignored, and only the assignee's own completion
        // and progress decide the status.
        when {
            assigneeCompletionTimestamp != null -> CourseCompletionStatus.Complete()
            courseProgressValue() > 0 -> CourseCompletionStatus.InProgress()
            else -> CourseCompletionStatus.NotStarted()
        }
    }
}

fun CourseAssignment.getHomeCourseData(): HomeCourse {
    return HomeCourse(
        assignedCourseId = assignedCourseId,
        completedSteps = courseProgressValue(),
        courseColor = coverColor,
        lastViewed = Timestamp.now(),
        title = title,
        totalSteps = courseStepCount(),
        dueDate = dueDate,
    )
}

fun CourseAssignment.getRemoteSignOffDateOrAssigneeCompletionDate(): String {
    // A course-level sign-off time takes precedence over the assignee's completion time.
    val timestamp = signedOffAt ?: assigneeCompletionTimestamp
    return CourseDetailsUtils().getFormattedTimeFromLong(timestamp)
}

/**
 * Complete states report the full step count even when fewer steps carry timestamps.
 */
fun CourseAssignment.assigneeProgress(remoteSignOffOn: Boolean): Int =
    when (assignmentCompletionStatus(remoteSignOffOn)) {
        AssignmentCompletionStatus.InProgressPendingApproval,
        AssignmentCompletionStatus.InProgress,
        -> courseProgressValue()
        AssignmentCompletionStatus.Complete,
        AssignmentCompletionStatus.CompleteNeedingStepApproval,
        -> courseStepCount()
        AssignmentCompletionStatus.NotStarted -> 0
    }

fun CourseAssignment.assigneeProgressPercent(remoteSignOffOn: Boolean): Int =
    when (assignmentCompletionStatus(remoteSignOffOn)) {
        AssignmentCompletionStatus.InProgressPendingApproval,
        AssignmentCompletionStatus.InProgress,
        -> (courseProgressValue() * 100) / (courseStepCount())
        AssignmentCompletionStatus.Complete,
        AssignmentCompletionStatus.CompleteNeedingStepApproval,
        -> COMPLETED_PERCENTAGE
        AssignmentCompletionStatus.NotStarted -> 0
    }

/**
 * The result ranges from 0 to courseStepCount(). For example, 3 steps with 2 done plus a completed
 * course gives 3.
 */
fun CourseAssignment.courseProgressValue(): Int {
    // this ignores remote signoffs; only assignee completions of the
    // steps and of the course itself are counted.
    return steps.fold(initial = 0) { acc, it ->
        acc + if (it.assigneeCompletionTimestamp != null) {
            1
        } else {
            0
        }
    } + if (assigneeCompletionTimestamp != null) {
        1
    } else {
        0
    }
}

fun CourseAssignment.assignmentCompletionStatus(isRemoteSignOffOn: Boolean): AssignmentCompletionStatus {
    return when {
        // Completion is checked first, so an assignment that is complete never reports as pending.
        // Step approvals can only downgrade a Complete status when remote sign-off is on.
        isAssignmentCompleted() && isRemoteSignOffOn && hasPendingApprovalForSteps() -> AssignmentCompletionStatus.CompleteNeedingStepApproval
        isAssignmentCompleted() -> AssignmentCompletionStatus.Complete
        (isRemoteSignOffOn && hasPendingApprovalForSteps()) || hasPendingApprovalForCourse() -> AssignmentCompletionStatus.InProgressPendingApproval
        isStarted() -> AssignmentCompletionStatus.InProgress
        else -> AssignmentCompletionStatus.NotStarted
    }
}

/**
 * The +1 is the course itself, which matches the extra unit counted in courseProgressValue.
 */
fun CourseAssignment.courseStepCount(): Int = steps.size + 1

/** The extensions above, called as CourseAssignmentUtils.name(assignment, ...). */
object CourseAssignmentUtils {
    @JvmStatic fun isAssignmentCompleted(receiver: CourseAssignment) = receiver.isAssignmentCompleted()
    @JvmStatic fun isStarted(receiver: CourseAssignment) = receiver.isStarted()
    @JvmStatic fun canDelete(receiver: CourseAssignment, currentUserId: String?, teamRole: String?) = receiver.canDelete(currentUserId, teamRole)
    @JvmStatic fun hasPendingApprovalForSteps(receiver: CourseAssignment) = receiver.hasPendingApprovalForSteps()
    @JvmStatic fun needsSignOff(receiver: CourseAssignmentStep) = receiver.needsSignOff()
    @JvmStatic fun isIncompleteOrNeedsSignOff(receiver: CourseAssignmentStep) = receiver.isIncompleteOrNeedsSignOff()
    @JvmStatic fun showInitialsRequired(receiver: CourseAssignmentStep) = receiver.showInitialsRequired()
    @JvmStatic fun showAwaitingApprovals(receiver: CourseAssignmentStep, course: CourseAssignment) = receiver.showAwaitingApprovals(course)
    @JvmStatic fun hasPendingApprovalForCourse(receiver: CourseAssignment) = receiver.hasPendingApprovalForCourse()
    @JvmStatic fun hasManagerSignOffAtCourseLevel(receiver: CourseAssignment) = receiver.hasManagerSignOffAtCourseLevel()
    @JvmStatic fun hasMarkCompleteReasonOrComments(receiver: CourseAssignment) = receiver.hasMarkCompleteReasonOrComments()
    @JvmStatic fun markCompleteReason(receiver: CourseAssignment, resources: Resources) = receiver.markCompleteReason(resources)
    @JvmStatic fun shouldSignOffCourse(receiver: CourseAssignment, courseAssignment: CourseAssignment, remoteSignOffEnabled: Boolean) = receiver.shouldSignOffCourse(courseAssignment, remoteSignOffEnabled)
    @JvmStatic fun getCompletionStatus(receiver: CourseAssignment, isRemoteSignOffOn: Boolean) = receiver.getCompletionStatus(isRemoteSignOffOn)
    @JvmStatic fun getHomeCourseData(receiver: CourseAssignment) = receiver.getHomeCourseData()
    @JvmStatic fun getRemoteSignOffDateOrAssigneeCompletionDate(receiver: CourseAssignment) = receiver.getRemoteSignOffDateOrAssigneeCompletionDate()
    @JvmStatic fun assigneeProgress(receiver: CourseAssignment, remoteSignOffOn: Boolean) = receiver.assigneeProgress(remoteSignOffOn)
    @JvmStatic fun assigneeProgressPercent(receiver: CourseAssignment, remoteSignOffOn: Boolean) = receiver.assigneeProgressPercent(remoteSignOffOn)
    @JvmStatic fun courseProgressValue(receiver: CourseAssignment) = receiver.courseProgressValue()
    @JvmStatic fun assignmentCompletionStatus(receiver: CourseAssignment, isRemoteSignOffOn: Boolean) = receiver.assignmentCompletionStatus(isRemoteSignOffOn)
    @JvmStatic fun courseStepCount(receiver: CourseAssignment) = receiver.courseStepCount()
}
