/*
 * Builds text and visibility decisions for an assignment step screen. It turns an hours/minutes
 * pair into localized duration text, formats the step's position in its assignment, and picks
 * which button and sign-off details to show. The sign-off helpers build on one another: the
 * required check feeds the pending check, which feeds the description check and the button type.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

import android.content.res.Resources
import android.net.Uri
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import java.util.Locale

fun Pair<Int, Int>.getDurationString(resources: Resources): String {
    val hours = first
    val minutes = second

    // Example: (1, 30) joins the hours plural and the minutes plural with a space, (0, 45) gives
    // only minutes, and (2, 0) falls to else and gives only hours. Hours are passed as a
    // locale-formatted string, while minutes are passed as a raw Int.
    return when {
        hours > 0 && minutes > 0 ->
            "${resources.getQuantityString(R.plurals.steps_durationInHours, hours, getString(hours))} " +
                "${resources.getQuantityString(R.plurals.steps_durationInMinutesFull, minutes, minutes)}"
        hours < 1 ->
            resources.getQuantityString(R.plurals.steps_durationInMinutesFull, minutes, minutes)
        else ->
            resources.getQuantityString(R.plurals.steps_durationInHours, hours, getString(hours))
    }
}

fun Pair<Int, Int>.shouldDisplayDuration(): Boolean {
    val hours = first
    val minutes = second

    return hours > 0 || minutes > 0
}

fun shouldDisplayLearnerComments(
    uri: Uri?,
    uploadStatus: NetworkState?,
    learnerFeedback: String?,
    learnerComments: String?
): Boolean {
    // Picked media counts only while its upload hasn't reached LOADED. Any non-null feedback or
    // comment string, even an empty one, shows the section.
    return (uri != null && uploadStatus != NetworkState.LOADED) ||
        learnerFeedback != null || learnerComments != null
}

private fun getString(time: Int) = String.format(Locale.getDefault(), "%d", time)

/**
 * Pending needs a completion timestamp, so this reduces to the step having no assignee completion
 * timestamp.
 */
fun CourseAssignmentStep.showRemoteSignOffDescription() =
    !remoteSignOffPending() && assigneeCompletionTimestamp == null

fun CourseAssignmentStep.remoteSignOffRequired() = trainerSignOffRequired == true

fun CourseAssignmentStep.remoteSignOffPending(): Boolean {
    return if (!remoteSignOffRequired()) {
        false
    } else {
        assigneeCompletionTimestamp != null && signedOffAt == null
    }
}

fun CourseAssignmentStep.showInitials() = (trainerSignOffTimestamp != null && trainerInitials != null)

fun CourseAssignmentStep.getStepCount(courseAssignment: CourseAssignment?, resources: Resources): String {
    // indexOf is zero-based, so the first step shows 1. A step that isn't in the list yields -1
    // and shows 0.
    val currentStepCount =
        (courseAssignment?.steps?.indexOf(this))?.plus(1)
    val maxStepCount =
        courseAssignment?.steps?.size?.plus(1)

    val progressText = String.format(
        resources.getString(R.string.course_progress_text),
        currentStepCount,
        maxStepCount
    )

    return resources.getString(R.string.course_step_count, progressText)
}

fun CourseAssignmentStep.getStepButtonType() =
    if (remoteSignOffRequired()) StepButtonType.SUBMIT_BUTTON
    else StepButtonType.MARK_COMPLETE_BUTTON
