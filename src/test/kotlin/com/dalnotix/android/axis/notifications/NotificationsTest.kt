/*
 * Checks notification channels and the actions of posted local notifications, using Robolectric's
 * shadows in place of the system. The channel test reads what the application created when it
 * started. The other two tests post a notification, take the intent behind one of its action
 * buttons, and hand it straight to ReminderReceiver. The alarm the receiver schedules is also
 * fired by hand.
 */
package com.dalnotix.android.axis.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.DalnotixApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * This is the DalnotixApplication that Robolectric creates for the test, so its startup code
     * has already run before each test.
     */
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()
    private val notifications = app.getSystemService(NotificationManager::class.java)!!

    @Test
    fun appStartCreatesTheFourNotificationChannels() {
        // Channels are keyed by id, so the count of 4 counts distinct channel ids.
        val channels = notifications.notificationChannels.associateBy { it.id }
        assertEquals(4, channels.size)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channels["Dalnotix_download_channel"]!!.importance)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channels["Axis_notices_channel"]!!.importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels["Axis_local_notification_channel"]!!.importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels["Axis_warning_notification_channel"]!!.importance)
    }

    @Test
    fun remindMeRepostsTheNotificationWhenTheAlarmFiresAndOnlyWhileItsFlagIsOn() {
        app.apiContext!!.accessTokenContainer.accessToken = "signed-in"
        app.generateLocalNotification.sendNotification(LocalNotification("Sign-off", "Mara asks", notificationType = LocalNotificationType.SIGN_OFF))
        val posted = shadowOf(notifications).allNotifications.single()
        // The shadow gives back the Intent wrapped by the first action's PendingIntent, so
        // onReceive can be called directly without the system delivering a broadcast.
        val remindMe = shadowOf(posted.actions[0].actionIntent).savedIntent
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

        // With the flag off, Remind me removes the notification and schedules no alarm.
        app.localNotificationsDataSource.updateRemoteSignOffLocalNotificationsFlag(false)
        ReminderReceiver().onReceive(app, remindMe)
        assertEquals(0, shadowOf(notifications).allNotifications.size)
        assertNull(alarms.nextScheduledAlarm)

        app.localNotificationsDataSource.updateRemoteSignOffLocalNotificationsFlag(true)
        // With the flag on, the receiver only schedules an alarm. Firing that alarm's intent by
        // hand reposts the notification, which is why it carries the "Sign-off" title again.
        ReminderReceiver().onReceive(app, remindMe)
        val alarm = alarms.nextScheduledAlarm!!
        ReminderReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // "android.title" is the key of Notification.EXTRA_TITLE.
        assertEquals("Sign-off", shadowOf(notifications).allNotifications.single().extras.getString("android.title"))
    }

    @Test
    fun addToCalendarOpensTheCalendarInsertScreen() {
        app.apiContext!!.accessTokenContainer.accessToken = "signed-in"
        app.generateLocalNotification.sendNotification(LocalNotification("Course", "New course", assignedCourseId = "pc1", notificationType = LocalNotificationType.COURSE_ASSIGNED))
        // actions[1] is the second button of a COURSE_ASSIGNED notification.
        val addToCalendar = shadowOf(shadowOf(notifications).allNotifications.single().actions[1].actionIntent).savedIntent
        ReminderReceiver().onReceive(app, addToCalendar)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, started.action)
        assertEquals("Course", started.getStringExtra("title"))
        // Opening the calendar also removes the notification.
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }
}
