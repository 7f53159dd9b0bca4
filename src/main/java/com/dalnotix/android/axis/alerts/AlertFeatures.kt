/*
 * Maps alert kinds to organisation feature keys and reports which of them an organisation has
 * switched on.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.axis.OrgFeatures

enum class AlertFeatures(val featureName: String) {
    LP_ALERTS("enableNotifications"),
    FEEDBACK("enableFeedbackNotifications"),
    REMOTE_SIGN_OFF("enableRemoteTrainerSignoff"),
    COURSE_ASSIGNED("com.dalnotix.android.CRITICAL_ALERT_FOR_COURSE_ASSIGNED");

    companion object {
        @JvmStatic
        fun enabledAlertFeatures(orgFeatures: OrgFeatures?): List<AlertFeatures> {
            val enabledFeatureNames = orgFeatures?.enabledFeatures

            return entries.mapNotNull { alertFeatures ->
                if (enabledFeatureNames?.contains(alertFeatures.featureName) == true) {
                    alertFeatures
                } else {
                    null
                }
            }
        }
    }
}
