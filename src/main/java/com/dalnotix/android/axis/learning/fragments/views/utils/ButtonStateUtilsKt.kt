/*
 * Maps step state to button presentation: a float for enabled or disabled, and text and color
 * resources per button type. It also forwards a step's ids to a completion callback.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

import com.dalnotix.android.axis.R
import com.dalnotix.api.CourseAssignmentStep

internal const val BUTTON_DISABLED = 0.7f
private const val BUTTON_ENABLED = 1f

fun Boolean.getButtonState() = when (this) {
        true -> BUTTON_ENABLED
        false -> BUTTON_DISABLED
    }

fun CourseAssignmentStep.completeStep(
    trainerInitials: HashMap<String, String?> = hashMapOf(),
    completeStep: (courseId: String?, stepId: String?, trainerInitials: HashMap<String, String?>) -> Unit
) {
    // Calls that omit the initials argument get a fresh empty map each time.
    completeStep.invoke(assignedCourseId, assignedCourseStepId, trainerInitials)
}

fun CourseAssignmentStep.displaySubmitButton(): Boolean =
    trainerSignOffRequired == true && trainerInitials.isNullOrEmpty()

fun StepButtonType.getButtonText(): Int {
    // Any type other than MARK_COMPLETE_BUTTON gets the submit text, and likewise the action color
    // below.
    return if (this == StepButtonType.MARK_COMPLETE_BUTTON) R.string.mark_complete
    else R.string.submit
}

fun StepButtonType.getButtonColor(): Int {
    return if (this == StepButtonType.MARK_COMPLETE_BUTTON) R.color.mark_complete_color
    else R.color.action_800
}
