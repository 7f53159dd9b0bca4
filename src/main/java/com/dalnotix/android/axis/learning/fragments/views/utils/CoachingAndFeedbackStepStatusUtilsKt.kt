package com.dalnotix.android.axis.learning.fragments.views.utils

import android.net.Uri

/**
 * Order matters. An unsubmitted pick overrides any given status, and a submission forces pending
 * review. Otherwise a non-null status is kept.
 */
fun getStepStatusString(
    status: StepStatus?,
    uri: Uri?,
    submitted: Boolean
): StepStatus? {
    var stepStatus = status
    when {
        // User selected an image or video, but did not submit
        uri != null && !submitted -> stepStatus = StepStatus.NOT_SUBMITTED
        // User submitted media and/or form
        submitted -> stepStatus = StepStatus.PENDING_REVIEW
        // User has not selected media or submitted form
        status == null -> stepStatus = StepStatus.NOT_SUBMITTED
    }
    return stepStatus
}
