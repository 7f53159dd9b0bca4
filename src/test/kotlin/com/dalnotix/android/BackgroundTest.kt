package com.dalnotix.android

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.FIREBASE_REMOTE_AUTO_UPDATE_KEY
import com.dalnotix.android.axis.PushTokenManager
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.notifications.LocalNotification
import com.dalnotix.android.axis.notifications.LocalNotificationAlarmReceiver
import com.dalnotix.android.axis.notifications.LocalNotificationType
import com.dalnotix.android.axis.review.AxisReviewSettings
import com.dalnotix.axis.CreateDeviceRequest
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import stubs.backend.records
import testsupport.TestApp
import testsupport.await
import testsupport.seedOrgFeatures
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayStoreWithUpdate::class, PlayReviewService::class])
class BackgroundTest {
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun main() = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup().get()

    /** The app going to the background and coming back, as ProcessLifecycleOwner reports it to the app's observer. */
    private fun backgroundAndForeground(owner: MainActivity) {
        val observer = DalnotixApplication::class.java.getDeclaredField("applicationObserver").apply { isAccessible = true }.get(app) as DefaultLifecycleObserver
        observer.onStop(owner)
        observer.onStart(owner)
    }

    /**
     * BG1 + BG3: coming back to the foreground reloads the org features; with push off for the org the stored token is
     * deregistered. The device was registered as the app registers it (its push token, the answered token stored).
     */
    @Test
    fun foregroundRefreshSavesOrgFeaturesAndDeregistersThePushToken() {
        val activity = main()
        val features = app.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE)
        features.edit().clear().commit()
        val registered = AppServices.getInstance().defaultProvider.pushApi.registerDevice(CreateDeviceRequest("tok1", app.packageName)).execute()
        app.pushTokenManager.storePushNotificationToken(registered.body()!!.result!!.token, app)
        backgroundAndForeground(activity)
        await { TestApp.backend.records("devices").isEmpty() }
        assertEquals(emptyList<Any>(), TestApp.backend.records("devices"))
        assertNull(app.getSharedPreferences(PushTokenManager.AXIS_PUSH_NOTIFICATION, Context.MODE_PRIVATE).getString(PushTokenManager.AXIS_PUSH_NOTIFICATION_TOKEN, null))
        assertTrue(features.getString("com.dalnotix.android.axis.ORG_FEATURES_KEY", "")!!.contains("enableTraining"))
    }

    /** BG2: an Android-flagged banner in the remote-config collection is shown as warning notification 1010 on return to the foreground. */
    @Test
    fun maintenanceBannerShowsTheWarningNotification() {
        val activity = main()
        FirebaseFirestore.getInstance().collection("remoteConfig").document("banner")
            .set(mapOf("shouldDisplayAndroid" to true, "message" to "Maintenance tonight", "targetAPILevel" to 99))
        backgroundAndForeground(activity)
        await { notifications.getNotification(1010) != null }
        assertEquals("Maintenance tonight", notifications.getNotification(1010).extras.getString("android.text"))
        assertEquals("Axis_warning_notification_channel", notifications.getNotification(1010).channelId)
    }

    /** BG5: coming to the foreground in an org with remote sign-off sets the five-minute alarm; its broadcast checks the alerts and, with none new, posts nothing. */
    @Test
    fun foregroundSetsTheLocalNotificationAlarm() {
        seedOrgFeatures("enableRemoteTrainerSignoff")
        try {
            backgroundAndForeground(main())
            await { false }
        } finally {
            seedOrgFeatures()
        }
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == LocalNotificationAlarmReceiver::class.java.name }
        assertEquals(5 * 60 * 1000L, alarm.interval)
        val before = notifications.allNotifications.size
        alarm.operation!!.send()
        await { false }
        assertEquals(before, notifications.allNotifications.size)
    }

    /** BG6: tapping a course-assigned local notification opens the course in CourseDetailActivity. */
    @Test
    fun courseAssignedNotificationOpensTheCourse() {
        main()
        app.getGenerateLocalNotification().sendNotification(LocalNotification("Course", "New course", assignedCourseId = "ac1", notificationType = LocalNotificationType.COURSE_ASSIGNED))
        val tap = shadowOf(notifications.getNotification(2).contentIntent).savedIntent
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, started.component?.className)
        assertEquals("ac1", started.getStringExtra("SELECTED_COURSE_ID"))
    }

    /**
     * BG12: the review is offered only after ten app starts; below that the prompt is skipped and nothing is recorded.
     * From the tenth, Play's review flow runs (Play's own FakeReviewManager answers) and the prompt's time is kept.
     */
    @Test
    fun reviewIsOfferedFromTheTenthStart() {
        val activity = main()
        val settings = AxisReviewSettings(app.getSharedPreferences("review", Context.MODE_PRIVATE))
        settings.appOpenedCount = 9
        assertEquals(false, app.axisReviewManager.promptReviewAsync(activity, ConversionEvents.EXIT_INKDOC_STORE_RATING).get())
        assertEquals(0L, settings.lastReviewPromptTimeInMillis)
        settings.appOpenedCount = 10
        val prompted = app.axisReviewManager.promptReviewAsync(activity, ConversionEvents.EXIT_INKDOC_STORE_RATING)
        await { prompted.isDone }
        assertTrue(prompted.get())
        assertTrue(settings.lastReviewPromptTimeInMillis > 0)
    }

    /**
     * BG11: with remote config's minimum version above this one, coming to the foreground starts Play's flexible update
     * (Play's own FakeAppUpdateManager answers); once it has downloaded, the app's alert installs it. At the default
     * minimum, Play isn't asked.
     */
    @Test
    fun outdatedAppGetsTheFlexibleUpdateAndInstallsIt() {
        val activity = main()
        PlayStoreWithUpdate.manager = null
        backgroundAndForeground(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(PlayStoreWithUpdate.manager)
        val config = FirebaseRemoteConfig.getInstance()
        config.setDefaultsAsync(mapOf(FIREBASE_REMOTE_AUTO_UPDATE_KEY to """[{"minimumRequiredVersion": "10.5.0"}]"""))
        try {
            backgroundAndForeground(activity)
            await { PlayStoreWithUpdate.manager?.isConfirmationDialogVisible == true }
        } finally {
            config.setDefaultsAsync(emptyMap())
        }
        shadowOf(Looper.getMainLooper()).idle()
        val play = PlayStoreWithUpdate.manager!!
        play.userAcceptsUpdate()
        play.downloadStarts()
        play.downloadCompletes()
        shadowOf(Looper.getMainLooper()).idle()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.app_update_available_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(play.isInstallSplashScreenVisible)
    }
}

/** Play's in-app update service as the host has it: the app's AppUpdateManagerFactory hands out Play's own fake, which reports a newer version, three days old. */
@Implements(AppUpdateManagerFactory::class)
class PlayStoreWithUpdate {
    companion object {
        var manager: FakeAppUpdateManager? = null

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = FakeAppUpdateManager(context).apply {
            setUpdateAvailable(2000000300)
            setClientVersionStalenessDays(3)
            manager = this
        }
    }
}

/** Play's in-app review as the host has it: the app's ReviewManagerFactory hands out Play's own FakeReviewManager. */
@Implements(ReviewManagerFactory::class)
class PlayReviewService {
    companion object {
        @JvmStatic
        @Implementation
        fun create(context: Context): ReviewManager = FakeReviewManager(context)
    }
}
