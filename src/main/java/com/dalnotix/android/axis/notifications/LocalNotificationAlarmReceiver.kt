/*
 * Runs on each alarm broadcast. Once the app is ready, it reads the stored org features and the
 * user's two notification switches. Then it asks LocalNotificationsManager for sign-off alerts and
 * course-assigned data, each only when both its org feature and its switch are on.
 */
package com.dalnotix.android.axis.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.OrgFeatureLiveData
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData

/**
 * Fired by the repeating alarm that LocalNotificationsManager.initiateAlarmManager sets: checks
 * the alerts for new sign-off and course-assigned items and posts their notifications.
 */
class LocalNotificationAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = DalnotixApplication.get(context)
        // Nothing is checked until the application reports ready.
        if (!app.isReady) return
        val manager = app.localNotificationsManager
        val flags = app.localNotificationsDataSource
        // Read from preferences, since no UI may be running. Null skips only the sign-off check.
        val orgFeatures = OrgFeaturesLiveData.get(app.applicationContext).getValueFromPreferences()
        if (orgFeatures != null && manager.isRemoteSignOffFeatureEnabled(orgFeatures) && flags.remoteSignOffLocalNotificationsFlag) {
            manager.getNotificationsAlertsData(orgFeatures)
        }
        // The course-assigned check reads a different feature source and doesn't need orgFeatures.
        if (OrgFeatureLiveData.getInstance(app.applicationContext).getFeatureData().first.criticalAlertForCourseAssigned &&
            flags.courseAssignedLocalNotificationsFlag) {
            manager.getCourseAssignedNotificationData()
        }
    }
}
