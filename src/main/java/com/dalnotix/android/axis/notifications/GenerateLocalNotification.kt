/*
 * Turns a LocalNotification into a posted notification. sendNotification builds it, contentIntent
 * fills the extras that route the tap, and reminderIntent builds the action broadcasts.
 * notificationId maps the type to the id used for notify, for cancel and as the base of every
 * PendingIntent request code. The cancel methods remove notifications by the same constants, so
 * both sides must keep matching ids.
 */
package com.dalnotix.android.axis.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.R

/**
 * Posts local notifications on the "Axis_local_notification_channel" channel. Each type has its
 * own id (sign-off 1, course assigned 2, UGC sign-off 3), so a new one replaces the shown one of
 * its type. Tapping opens MainActivity at the notification's destination; the sign-off and
 * course-assigned ones also offer "Remind me" and "Add to calendar" through ReminderReceiver.
 */
class GenerateLocalNotification(
    private val context: Context,
    private val notificationManager: NotificationManager,
) {
    fun sendNotification(localNotification: LocalNotification) {
        val type = localNotification.notificationType
        // The content PendingIntent's request code is the type's id, 1 to 3. With
        // FLAG_UPDATE_CURRENT, each type reuses one PendingIntent, and its extras become the
        // latest notification's.
        val builder = NotificationCompat.Builder(context, "Axis_local_notification_channel")
            .setSmallIcon(R.drawable.ic_axis_notification_icon)
            .setContentTitle(localNotification.title)
            .setContentText(localNotification.message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(localNotification.message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, notificationId(type), contentIntent(localNotification),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        // UGC sign-off notifications get no action buttons.
        if (type != LocalNotificationType.UGC_SIGN_OFF) {
            // The request code is the id plus 10, so sign-off gets 11. These intents set no action
            // and differ only in extras, which PendingIntent matching ignores. Without the offset
            // they would collide with each other, and FLAG_UPDATE_CURRENT would overwrite their
            // extras.
            builder.addAction(0, context.getString(R.string.local_notification_remind_me),
                reminderIntent(localNotification, "com.dalnotix.android.axis.notifications.REMINDER_TIME", 10))
            // Offset 20: course assigned (2) gets 22 and sign-off gets 21, apart from the
            // reminder's 11 and 12.
            builder.addAction(0, context.getString(R.string.local_notification_add_to_calendar),
                reminderIntent(localNotification, "com.dalnotix.android.axis.notifications.CALENDER_INTENT", 20))
        }
        // Posting reuses the type's id, the same one the cancel methods below remove.
        notificationManager.notify(notificationId(type), builder.build())
    }

    fun cancelSingleSignOffNotification() = notificationManager.cancel(SIGN_OFF_ID)

    fun cancelSingleCourseAssignedNotification() = notificationManager.cancel(COURSE_ASSIGNED_ID)

    fun cancelUGCSingleSignOffNotification() = notificationManager.cancel(UGC_SIGN_OFF_ID)

    /** At logout: removes every local notification this class posts. */
    fun cancelAllLocalNotifications() {
        // Each cancel is independent, and cancelling an id with nothing posted has no effect.
        cancelSingleSignOffNotification()
        cancelSingleCourseAssignedNotification()
        cancelUGCSingleSignOffNotification()
    }

    /**
     * An exhaustive when expression, so a new LocalNotificationType won't compile until it gets an
     * id here.
     */
    private fun notificationId(type: LocalNotificationType) = when (type) {
        LocalNotificationType.SIGN_OFF -> SIGN_OFF_ID
        LocalNotificationType.COURSE_ASSIGNED -> COURSE_ASSIGNED_ID
        LocalNotificationType.UGC_SIGN_OFF -> UGC_SIGN_OFF_ID
    }

    /** The extras MainActivity.handleDeepLink routes by. */
    private fun contentIntent(localNotification: LocalNotification): Intent {
        // With CLEAR_TOP, a running MainActivity has the activities above it closed, and the
        // extras below decide where it navigates.
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("com.dalnotix.android.axis.notifications.LOCAL_NOTIFICATION_INTENT", true)
            .putExtra("com.dalnotix.android.axis.TRAINING_TAB_DESTINATION", "training_tab")
        when (localNotification.notificationType) {
            LocalNotificationType.SIGN_OFF -> {
                intent.putExtra("com.dalnotix.android.axis.VIEW_PAGER_DESTINATION", "TEAMS_TAB")
                // A team course assignee takes precedence, and update then goes under the
                // team-course id key. With neither set, the tap only selects the Teams tab.
                if (localNotification.teamCourseAssignee != null) {
                    intent.putExtra("com.dalnotix.android.axis.NAVIGATE_TO_TEAM_COURSE", localNotification.teamCourseAssignee)
                    intent.putExtra("com.dalnotix.android.axis.NAVIGATE_TO_TEAM_COURSE_ID", localNotification.update)
                } else if (localNotification.update != null) {
                    intent.putExtra("com.dalnotix.android.axis.SIGN_OFF_REQUEST", localNotification.update)
                }
            }
            LocalNotificationType.COURSE_ASSIGNED -> {
                intent.putExtra("com.dalnotix.android.axis.VIEW_PAGER_DESTINATION", "MY_COURSES_TAB")
                // With no course id, the tap opens My courses without picking a course.
                localNotification.assignedCourseId?.let {
                    intent.putExtra("com.dalnotix.android.axis.COURSE_ASSIGNED_NOTIFICATION", it)
                }
            }
            LocalNotificationType.UGC_SIGN_OFF -> {
                intent.putExtra("com.dalnotix.android.axis.VIEW_PAGER_DESTINATION", "TEAMS_TAB")
                // Attached only when the list holds exactly one approval. For zero or several,
                // singleOrNull gives null and only the tab is set.
                localNotification.coachingApprovalsDataList.singleOrNull()?.let {
                    intent.putExtra("com.dalnotix.android.axis.UGC_SIGN_OFF_REQUEST", it)
                }
            }
        }
        return intent
    }

    private fun reminderIntent(localNotification: LocalNotification, action: String, requestOffset: Int): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java)
            .putExtra("com.dalnotix.android.axis.notifications.REMINDER_NOTIFICATION", localNotification)
        // The remind intent carries REMIND_AFTER_MINUTES (60) under its action key, and the
        // calendar intent carries true under its own key. The two therefore differ by which key is
        // present, and the whole notification rides along in both.
        if (action.endsWith("REMINDER_TIME")) intent.putExtra(action, REMIND_AFTER_MINUTES) else intent.putExtra(action, true)
        return PendingIntent.getBroadcast(context, notificationId(localNotification.notificationType) + requestOffset, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private companion object {
        const val SIGN_OFF_ID = 1
        const val COURSE_ASSIGNED_ID = 2
        const val UGC_SIGN_OFF_ID = 3
        /**
         * Minutes put on the "Remind me" action.
         */
        const val REMIND_AFTER_MINUTES = 60
    }
}
