/*
 * Feeds FCM-style data messages to the app's messaging service and checks the notifications it
 * posts. A push of type Alert posts nothing. A Notice push posts the notice, keyed by its
 * pushNotificationId's hash, plus a group summary keyed by its thread id's hash, both read back
 * through the shadow notification manager.
 */
package com.dalnotix.android

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.utils.FirebaseDeviceRegistrationService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    private fun push(vararg data: Pair<String, String>) {
        // A new service instance per push, created but neither bound nor started; handleIntent is
        // called on it directly.
        val service = Robolectric.buildService(FirebaseDeviceRegistrationService::class.java).create().get()
        // As the system does: the RECEIVE intent that FCM brings, handed to the MESSAGING_EVENT service, extras carrying the data.
        service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").apply { data.forEach { putExtra(it.first, it.second) } })
    }

    /** BG4: a notice push shows the notice and its group summary on the notices channel; other types show nothing. */
    @Test
    fun noticePushShowsTheNoticeWithItsGroupSummary() {
        signIn()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The title resembles a notice's, yet with type Alert nothing may be posted.
        push("type" to "Alert", "title-loc-key" to "New Notice", "thread-id" to "t", "pushNotificationId" to "p0")
        assertEquals(0, notifications.allNotifications.size)
        push("type" to "Notice", "title-loc-key" to "Urgent Notice", "objectId" to "n1", "thread-id" to "notices", "subtitle" to "Freezer repair",
            "body" to "The walk-in freezer is serviced on Monday.", "pushNotificationId" to "p1")
        // Notification ids are recomputed here as String.hashCode of the push's ids: "p1" for the
        // notice, "notices" for its summary.
        val notice = notifications.getNotification("p1".hashCode())
        assertEquals("Freezer repair", notice.extras.getString("android.text"))
        assertEquals("Axis_notices_channel", notice.channelId)
        // Exactly two: the notice and its summary, none left over from the Alert push.
        assertEquals(2, notifications.allNotifications.size)
        assertEquals(Notification.FLAG_GROUP_SUMMARY, notifications.getNotification("notices".hashCode()).flags and Notification.FLAG_GROUP_SUMMARY)
    }
}
