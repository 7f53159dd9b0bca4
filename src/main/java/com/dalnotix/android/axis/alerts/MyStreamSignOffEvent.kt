package com.dalnotix.android.axis.alerts

import com.dalnotix.android.axis.R

enum class MyStreamSignOffEvent(
    val verb: String,
    val eventObject: String,
    val highlightSingleMessageId: Int,
    val highlightPluralMessageId: Int
) : SignOffStringResource {
    COURSE_SIGN_OFF_COMPLETE(
        "course:remote-sign-off-completed",
        "SO:course",
        R.string.course_signoff_complete_single,
        R.string.course_signoff_complete_multiple
    ),
    STEP_SIGN_OFF_COMPLETE(
        "course:step-remote-sign-off-completed",
        "SO:course",
        R.string.course_step_signoff_complete_single,
        R.string.course_step_signoff_complete_multiple
    );

    /**
     * isSingle true picks the single-item string, false the plural one; both entries share
     * eventObject "SO:course", so only verb tells them apart.
     */
    override fun getResourceId(isSingle: Boolean): Int {
        return when (isSingle) {
            true -> highlightSingleMessageId
            false -> highlightPluralMessageId
        }
    }
}
