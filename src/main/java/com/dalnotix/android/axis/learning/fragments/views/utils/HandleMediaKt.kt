/*
 * Maps a status string to StepStatus by each constant's value. Null or unmatched strings become
 * NOT_SUBMITTED.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

fun StepStatus.Companion.status(status: String?): StepStatus =
    when (status) {
        StepStatus.APPROVED.value -> StepStatus.APPROVED
        StepStatus.CHANGE_REQUESTED.value -> StepStatus.CHANGE_REQUESTED
        StepStatus.PENDING_REVIEW.value -> StepStatus.PENDING_REVIEW
        else -> StepStatus.NOT_SUBMITTED
    }
