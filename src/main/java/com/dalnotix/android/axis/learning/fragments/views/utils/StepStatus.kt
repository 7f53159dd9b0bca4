/*
 * Review states of a step, each with its server string, label and color resource. NOT_SUBMITTED
 * has no server string.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.dalnotix.android.axis.R

enum class StepStatus(val value: String?, @StringRes val stringId: Int, @ColorRes val colorId: Int) {
    APPROVED("ACCEPTED", R.string.status_approved, R.color.dalnotix_4_viridian),
    CHANGE_REQUESTED("CHANGE REQUESTED", R.string.status_change_requested, R.color.caution_700),
    PENDING_REVIEW("PENDING", R.string.status_awaiting_approval, R.color.caution_700),
    NOT_SUBMITTED(null, R.string.status_not_submitted, R.color.light_gray_35)
    ;

    /**
     * Left empty so the status lookup can be attached as a companion extension.
     */
    companion object
}
