package com.dalnotix.android.axis.notifications

import android.app.Activity
import android.os.Bundle

/**
 * Opened by a tap on the warning notification: brings the app up at its launcher screen, with
 * the warning dismissed.
 */
class WarningNotificationAction : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
