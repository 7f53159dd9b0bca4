/*
 * Posts and removes a single high-priority warning notification, and tapping it opens
 * WarningNotificationAction. Every post uses the same fixed id, so a new warning replaces any one
 * still showing, and cancelWarningNotification removes whichever is shown.
 */
package com.dalnotix.android.axis.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dalnotix.android.axis.R

/**
 * Shared by notify and cancel; the two must use the same id for cancel to remove the posted
 * warning.
 */
private const val WARNING_NOTIFICATION_ID = 1010

class WarningNotificationHelper(
    val context: Context,
    val notificationManager: NotificationManager,
) {
    /**
     * Each call builds a fresh activity PendingIntent with a request code from getUniqueId().
     */
    private fun getPendingIntent(): PendingIntent {
        val action = Intent(context, WarningNotificationAction::class.java)
        return PendingIntent.getActivity(
            context,
            getUniqueId(),
            action,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Sends the warning notification and triggers actions.
     */
    fun sendWarningNotification(message: String) {
        // On Android 8 and later the notification appears only if a channel with this id exists.
        // BigTextStyle lets long messages expand, and auto-cancel removes the notification once it
        // is tapped.
        val builder = NotificationCompat.Builder(context, "Axis_warning_notification_channel")
            .setSmallIcon(R.drawable.ic_axis_notification_icon)
            .setColor(ContextCompat.getColor(context, R.color.success_800))
            .setPriority(NotificationCompat.PRIORITY_MAX)  //heads up.
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE) //sound and vibrate
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)        //will show the content if device is secure
            .setContentTitle(context.getString(R.string.warning_notification_title))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .setContentIntent(getPendingIntent())

        this.notificationManager.notify(WARNING_NOTIFICATION_ID, builder.build())
    }

    /**
     * Dismisses the warning notification.
     */
    fun cancelWarningNotification() = notificationManager.cancel(WARNING_NOTIFICATION_ID)
}
