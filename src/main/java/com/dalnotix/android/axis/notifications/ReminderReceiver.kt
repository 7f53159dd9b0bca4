/*
 * Handles reminder broadcasts along one of three routes, chosen by which extra the intent carries
 * and checked in order. A calendar extra opens the system calendar's insert screen. A
 * reminder-time extra clears the shown notification and schedules an alarm. A notification extra
 * alone counts and posts the notification. The alarm route feeds the last route: it schedules a
 * broadcast back to this same receiver that carries only the notification as JSON, so when it
 * fires it is counted and sent again. Every route gets its collaborators from the application
 * object and does nothing until the application reports ready.
 */
package com.dalnotix.android.axis.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.google.gson.Gson
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.utils.IntentExtras
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.UriUtils

private const val TAG = "ReminderReceiver"

class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val dalnotixApplication = DalnotixApplication.get(context)
        if (!dalnotixApplication.isReady) return      //safety check

        val localNotificationGenerator = dalnotixApplication.generateLocalNotification
        val localNotificationsDataSource = dalnotixApplication.localNotificationsDataSource

        // The order of these branches matters: an intent with both the calendar and reminder-time
        // extras takes the calendar route. The intent scheduled in route 1 carries only the
        // notification extra, so when it fires it falls through to route 2 instead of rescheduling
        // itself.
        when {
            //Route 4 - Broadcast Intent for calendar notification
            intent.hasExtra("com.dalnotix.android.axis.notifications.CALENDER_INTENT") -> handleCalenderIntent(intent, context)

            //Route 1 - Listen for reminder notification in intent and set reminder alarm
            intent.hasExtra("com.dalnotix.android.axis.notifications.REMINDER_TIME") -> {
                val localNotification = IntentExtras.getExtra(intent, "com.dalnotix.android.axis.notifications.REMINDER_NOTIFICATION", LocalNotification::class.java)
                // The type is null when getExtra yields no notification; clearNotifications then
                // takes its else branch and cancels the UGC sign-off notification.
                val notificationType = localNotification?.notificationType
                clearNotifications(notificationType, localNotificationGenerator)

                // Sign-off and course-assigned reminders are rescheduled only while their flag in
                // the data source is on, while UGC sign-off is always rescheduled; a null type
                // matches none of these, so no alarm is set.
                if ((localNotificationsDataSource.remoteSignOffLocalNotificationsFlag &&
                            notificationType == LocalNotificationType.SIGN_OFF) ||
                    (localNotificationsDataSource.courseAssignedLocalNotificationsFlag &&
                            notificationType == LocalNotificationType.COURSE_ASSIGNED) ||
                    notificationType == LocalNotificationType.UGC_SIGN_OFF){
                    val notificationReminderIntent = Intent(context, ReminderReceiver::class.java)
                    // The notification is stored as a JSON string, which route 2 reads back with
                    // getStringExtra and convertStringToLocalNotification.
                    notificationReminderIntent.putExtra("com.dalnotix.android.axis.notifications.REMINDER_NOTIFICATION", Gson().toJson(localNotification))

                    //Construct Outer intent
                    @Suppress("InlinedApi")
                    val pendingIntent = PendingIntent.getBroadcast(context,
                        getUniqueId(), notificationReminderIntent, PendingIntent.FLAG_IMMUTABLE)

                    // A missing extra gives 0. getReminderTime turns it into an offset that is
                    // added to the current wall-clock time; RTC_WAKEUP wakes the device when that
                    // time arrives, and AlarmManager.set may deliver it inexactly.
                    val time = intent.getIntExtra("com.dalnotix.android.axis.notifications.REMINDER_TIME", 0)
                    val timeInMillis = getReminderTime(time)
                    (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, pendingIntent)
                }
            }

            //Route 2 - Listen for reminder notification in intent and send notification
            intent.hasExtra("com.dalnotix.android.axis.notifications.REMINDER_NOTIFICATION") -> {
                // The !! throws if the extra is present but is not a string; the alarm built in
                // route 1 always stores a string here.
                val localNotificationJson = intent.getStringExtra("com.dalnotix.android.axis.notifications.REMINDER_NOTIFICATION")!!
                val localNotification = convertStringToLocalNotification(localNotificationJson)
                val type = localNotification.notificationType
                // The matching counter is incremented before the notification is posted.
                updateCount(type, dalnotixApplication)
                localNotificationGenerator.sendNotification(localNotification)
            }
        }
    }

    /**
     * @param notificationType - Type of local notification
     */

    private fun updateCount(notificationType: LocalNotificationType, app: DalnotixApplication) {
        // Each handled type adds one to a different store: course-assigned and sign-off to their
        // local notification data sources, and UGC sign-off to the pending-notice store. Other
        // types change no count.
        when (notificationType) {
            LocalNotificationType.COURSE_ASSIGNED -> {
                val courseAssignedNotificationsDataSource = app.courseAssignedNotificationsDataSource
                courseAssignedNotificationsDataSource.updateLocalNotificationsCount(1)
            }
            LocalNotificationType.SIGN_OFF -> {
                val localNotificationsDataSource = app.localNotificationsDataSource
                localNotificationsDataSource.updateLocalNotificationsCount(1)
            }
            LocalNotificationType.UGC_SIGN_OFF -> {
                val pendingNoticeStore = app.pendingNoticeStore
                pendingNoticeStore.updatePendingNoticeCount(1)
            }
            else -> {}
        }
    }

    /**
     * @param notificationType - Type of local notification
     * @param localNotificationGenerator - Class that provides Local notification generation functionality
     */

    private fun clearNotifications(notificationType: LocalNotificationType?,
                                   localNotificationGenerator: GenerateLocalNotification
    ) {
        // Any type other than course-assigned or sign-off, including null, cancels the UGC
        // sign-off notification.
        when (notificationType) {
            LocalNotificationType.COURSE_ASSIGNED -> localNotificationGenerator.cancelSingleCourseAssignedNotification()
            LocalNotificationType.SIGN_OFF -> localNotificationGenerator.cancelSingleSignOffNotification()
            else -> localNotificationGenerator.cancelUGCSingleSignOffNotification()
        }
    }

    //==========================================
    // region - Calenders Events
    //==========================================

    /**
     * Creates and sends the calender intent to a calender app.
     */
    private fun handleCalenderIntent(intent: Intent, context: Context) {
        val dalnotixApplication = DalnotixApplication.get(context)
        val localNotificationGenerator = dalnotixApplication.generateLocalNotification
        var urlForNotification: String? = null

        val localNotification = IntentExtras.getExtra(intent, "com.dalnotix.android.axis.notifications.REMINDER_NOTIFICATION", LocalNotification::class.java)

        // If no notification can be read from the intent, nothing is cancelled and no calendar
        // screen opens.
        localNotification?.let {
            val notificationType = it.notificationType
            var actionId: String? = null
            // Course-assigned uses the course id as the action id, and sign-off derives one from
            // the update and the account's s9id. Other types leave it null, so no link is added
            // and no notification is cancelled.
            when (notificationType) {
                LocalNotificationType.COURSE_ASSIGNED -> {
                    actionId = localNotification.assignedCourseId
                    localNotificationGenerator.cancelSingleCourseAssignedNotification()
                }
                LocalNotificationType.SIGN_OFF -> {
                    val s9id  = AppServices.getInstance().apiContext?.account?.s9id
                    actionId = getUrlForSignOffNotification(localNotification.update, s9id)
                    localNotificationGenerator.cancelSingleSignOffNotification()
                }
                else -> {}
            }

            val endPoint = dalnotixApplication.apiContext?.endpoint?.readEndpoint
            // A link is built only when both the action id and the read endpoint exist; the site
            // slug may still be null.
            if (actionId != null && endPoint != null) {
                val apiSlug = dalnotixApplication.axisManager.axis.site?.slug
                urlForNotification = UriUtils.buildContentUri(actionId, apiSlug, endPoint)
            }
            val reminderIntent = Intent(Intent.ACTION_INSERT)
            reminderIntent.setData(CalendarContract.Events.CONTENT_URI)
            reminderIntent.putExtra(CalendarContract.Events.TITLE, localNotification.title)
            if (urlForNotification != null) {
                reminderIntent.putExtra(CalendarContract.Events.DESCRIPTION, urlForNotification)
            }
            // A receiver's context is not an activity, so the new-task flag is needed to start the
            // calendar activity.
            reminderIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // When no app handles the insert action, the exception is only logged; the
            // notification cancelled above stays cancelled.
            try {
                context.startActivity(reminderIntent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.logDebug(TAG, "No Intent available to handle Insert action")
            }
        }
    }
}
