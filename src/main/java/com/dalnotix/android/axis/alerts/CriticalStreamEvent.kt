/*
 * Links critical stream event verbs to the string resources used for one alert or for several.
 */
package com.dalnotix.android.axis.alerts

import androidx.annotation.StringRes
import com.dalnotix.android.axis.R

enum class CriticalStreamEvent(
    val verb: String,
    @StringRes val messageId: Int,
    @StringRes val singleMessageId: Int,
) : CriticalStringResource {

    STEP_REMOTE_SIGN_OFF(
        "course:step-remote-sign-off-requested",
        R.string.critical_alert_step,
        R.string.critical_alert_single_step
    ),
    COURSE_SIGN_OFF(
        "course:remote-sign-off-requested",
        R.string.critical_alert_course,
        R.string.critical_alert_single_course
    );

    /**
     * A single alert picks the singular text, so STEP_REMOTE_SIGN_OFF gives
     * critical_alert_single_step; otherwise the plural text is used.
     */
    override fun getResourceId(isSingle: Boolean): Int = if (isSingle) {
        singleMessageId
    } else {
        messageId
    }

}
