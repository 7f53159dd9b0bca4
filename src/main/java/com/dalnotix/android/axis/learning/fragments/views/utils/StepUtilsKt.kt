/*
 * Decides gating and progress behaviour for steps: whether gated and page-document buttons are
 * enabled, and when page progress should be tracked. It also extracts a published step id and adds
 * a default parameter to a viewer URL.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

import android.net.Uri
import com.dalnotix.android.axis.learning.viewmodel.LiveViewParameter
import com.dalnotix.api.GatedStepCompletion

private const val MIN_PERCENTAGE = 80

fun GatedStepCompletion?.getGatedResult(): Boolean {
    // A score of -1 is treated as no result, so the step counts as not passed.
    return if (this != null && score != -1)
        gatedResult
    else
        false
}

fun getPublishedStepId(assignedCourseStepId: String): String {
    // Returns the second ;-separated segment, so "a;b;c" gives "b". Input without a semicolon
    // throws.
    return assignedCourseStepId.split(";").toTypedArray()[1]
}

fun isGatingButtonEnabled(gatingFlagEnabled: Boolean?, gatedStepCompletion: GatedStepCompletion?): Boolean {
    return if (gatingFlagEnabled == true) {
        gatedStepCompletion.getGatedResult()
    } else {
        true
    }
}

fun getInkdocButtonState(
    isPageInkdoc: Boolean?,
    pageProgressFlagEnabled: Boolean?,
    internetConnection: Boolean?,
    gatedStepCompletion: GatedStepCompletion?
): Boolean = if (isPageInkdoc == true && pageProgressFlagEnabled == true) {
    if (internetConnection == true){
        gatedStepCompletion.getGatedResult()
    } else {
        false
    }
} else {
    internetConnection ?: false
}

fun addDefaultUrlParameters(uriString: String?): String? {
    val parameter = LiveViewParameter.BACK_TO_LIBRARY_DISABLED
    // This is a substring match on the whole string, so the name appearing anywhere skips the
    // append.
    return if (uriString != null && !uriString.contains(parameter.parameterName)) {
        Uri.parse(uriString)
            .buildUpon()
            .appendQueryParameter(parameter.parameterName, "true")
            .build().toString()
    } else {
        uriString
    }
}

fun shouldTrackPercentage(
        pageProgressFlagEnable: Boolean,
        percentage: Int,
        assigneeCompletionTimestamp: Long?,
        gatedResult: Boolean?,
        resultUpdated: Boolean
): Boolean =
        pageProgressFlagEnable && percentage >= MIN_PERCENTAGE && assigneeCompletionTimestamp == null &&
                gatedResult != true && !resultUpdated
