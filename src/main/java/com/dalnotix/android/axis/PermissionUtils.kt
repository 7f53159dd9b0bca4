/*
 * Answers permission questions against the Context it is given. Location asks the permission
 * check, while notifications ask whether the app's notifications are enabled.
 */
package com.dalnotix.android.axis

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

const val NOTIFICATIONS_PERMISSIONS = Manifest.permission.POST_NOTIFICATIONS

class PermissionUtils(val context: Context) {
    /**
     * Only the fine-location grant counts, so a grant of coarse location alone returns false.
     */
    fun foregroundLocationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun postNotificationsPermissionGranted(): Boolean {
        // This also reports false when the user has turned the app's notifications off in system
        // settings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
