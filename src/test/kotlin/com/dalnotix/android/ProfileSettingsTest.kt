/*
 * Opens the notification settings screen as a signed-in user and clicks the course-assigned
 * switch. It checks, through the app's local notification data source, that only that flag flips
 * while the remote sign-off flag keeps its value.
 */
package com.dalnotix.android

import android.content.Intent
import androidx.preference.SwitchPreference
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** PR6: the profile's notification entry opens the settings; a switch changes only its own local flag. */
    @Test
    fun notificationSettingsToggleTheCourseAssignedFlagOnly() {
        signIn()
        val activity = Robolectric.buildActivity(NotificationSettingsActivity::class.java, Intent(app, NotificationSettingsActivity::class.java)).setup().get()
        // Runs pending main-thread work before the fragment lookup; single() fails if there is no
        // NotificationSettingsFragment or more than one.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<NotificationSettingsFragment>().single()
        val flags = app.localNotificationsDataSource
        // Both flags are read before the click, so the test holds whatever they start as:
        // before=false expects true after the click.
        val before = flags.courseAssignedLocalNotificationsFlag
        val remoteSignOff = flags.remoteSignOffLocalNotificationsFlag
        fragment.findPreference<SwitchPreference>("pref_key_notification_course_assigned")!!.performClick()
        assertEquals(!before, flags.courseAssignedLocalNotificationsFlag)
        assertEquals(remoteSignOff, flags.remoteSignOffLocalNotificationsFlag)
    }
}
