/*
 * Mirrors the foreground activity into the update manager: start and resume record it, while stop
 * and destroy clear it only if it is still the recorded one. Each start also updates the review
 * manager's opened count.
 */
package com.dalnotix.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Keeps the update manager's current activity in step with the activity lifecycle
class ActivityLifecycleTracker(private val application: DalnotixApplication) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        application.appUpdateManager.currentActivity = activity
        application.axisReviewManager.updateOpenedCount()
    }

    override fun onActivityResumed(activity: Activity) {
        application.appUpdateManager.currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        // Android starts the next activity before it stops the previous one, so clearing without
        // this check would wipe the newly recorded activity.
        if (application.appUpdateManager.currentActivity == activity) {
            application.appUpdateManager.currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        if (application.appUpdateManager.currentActivity == activity) {
            application.appUpdateManager.currentActivity = null
        }
    }
}
