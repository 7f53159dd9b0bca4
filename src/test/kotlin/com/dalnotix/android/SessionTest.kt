package com.dalnotix.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.TocActivity
import com.dalnotix.android.axis.AboutAxisActivity
import com.dalnotix.android.axis.DeepLinkDispatcherActivity
import com.dalnotix.android.library.ContentDownloadService
import com.google.firebase.firestore.FirebaseFirestore
import common.ReauthenticationHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.record
import stubs.backend.records
import testsupport.TestApp
import testsupport.await
import testsupport.logIn
import testsupport.signIn

/** The session: consent, logout, auth errors, the signed-in guard and deep links (ST13–ST17). */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    private fun started(from: Activity): Intent {
        await { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** ST13: ted, who hasn't consented yet, is sent from the login to the consent screen; accepting saves it on the server and the login goes on. */
    @Test
    fun consentGivenAtLoginIsSavedAndTheLoginGoesOn() {
        val login = logIn("ted", "secret2")
        val request = started(login)
        assertEquals(PrivacySettingActivity::class.java.name, request.component?.className)
        val consent = Robolectric.buildActivity(PrivacySettingActivity::class.java, request).setup().get()
        val accept = consent.findViewById<View>(R.id.button_accept)!!
        await { accept.isEnabled }
        accept.performClick()
        await { consent.isFinishing }
        assertTrue(TestApp.backend.records("userConsents") { it["userId"].asString == "u2" }.single()["trackingConsent"].asBoolean)
        assertTrue(shadowOf(consent).resultIntent.getBooleanExtra("consent_successful", false))
        shadowOf(login).receiveResult(request, shadowOf(consent).resultCode, shadowOf(consent).resultIntent)
        assertEquals(MainActivity::class.java.name, started(login).component?.className)
    }

    /** ST14: logging out ends the session on the server, clears the user's stored state and goes back to the launcher. */
    @Test
    fun logoutDeletesTheTokenAndReturnsToTheLauncher() {
        signIn()
        val token = app.accountManager.accessToken!!
        val logout = Robolectric.buildActivity(LogoutActivity::class.java, Intent(app, LogoutActivity::class.java)).setup().get()
        // The system runs the download service that the logout asks to cancel every download.
        val cancel = generateSequence { shadowOf(app).nextStartedService }.last()
        Robolectric.buildService(ContentDownloadService::class.java, cancel).create().startCommand(0, 1)
        assertEquals(LauncherActivity::class.java.name, started(logout).component?.className)
        assertNull(TestApp.backend.record("tokens", token))
        assertFalse(app.isReady)
        assertTrue(app.getSharedPreferences("com.dalnotix.android.ORG_FEATURES_DATA_KEY", Context.MODE_PRIVATE).all.isEmpty())
    }

    /** ST15: an auth error that a background job meets revokes the token held and shows the expired-session dialog; with none held, the dialog logs out. */
    @Test
    fun authErrorRevokesTheTokenOrLogsOut() {
        signIn()
        val token = app.accountManager.accessToken!!
        val screen = Robolectric.buildActivity(AboutAxisActivity::class.java).setup().get()
        ReauthenticationHandler().handle(app)
        await { TestApp.backend.record("tokens", token) == null }
        assertNull(TestApp.backend.record("tokens", token))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("invalid_access_token"))
        app.accountManager.accessTokenContainer!!.accessToken = null
        ReauthenticationHandler().handle(app)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (screen.supportFragmentManager.findFragmentByTag("invalid_access_token") as DialogFragment).dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val logout = started(screen)
        assertEquals(LogoutActivity::class.java.name, logout.component?.className)
        assertTrue(logout.getBooleanExtra("com.dalnotix.android.ERROR_LOGOUT", false))
    }

    /** ST15: once the organisation bans the device, a signed-in screen's next request shows the banned dialog, whose button logs out. */
    @Test
    fun bannedDeviceIsToldAndLoggedOut() {
        val intent = signIn()
        val device = TestApp.backend.record("tokens", app.accountManager.accessToken!!)!!["deviceId"].asString
        TestApp.backend.seed("""{"bannedDevices": [{"s9id": "$device"}]}""")
        val screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        await { screen.supportFragmentManager.findFragmentByTag("device_banned") != null }
        ((screen.supportFragmentManager.findFragmentByTag("device_banned") as DialogFragment).dialog as AlertDialog)
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LogoutActivity::class.java.name, started(screen).component?.className)
    }

    /** ST16: a signed-in screen opened signed out hands over to the launcher; back after the org's inactivity timeout, the user is logged out. */
    @Test
    fun signedInScreensGuardTheSessionAndTheInactivityTimeout() {
        val guarded = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        assertEquals(LauncherActivity::class.java.name, started(guarded).component?.className)
        assertTrue(guarded.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup()
        FirebaseFirestore.getInstance().collection("featureOverrides").document("org1")
            .set(mapOf("inactivityTimeout" to mapOf("durationInSeconds" to 60L, "isEnabled" to true)))
        val observer = DalnotixApplication::class.java.getDeclaredField("applicationObserver").apply { isAccessible = true }.get(app) as DefaultLifecycleObserver
        main.pause().stop()
        observer.onStop(main.get())
        // Away for two minutes.
        app.getSharedPreferences("com.dalnotix.android.INACTIVITY_TIMER", Context.MODE_PRIVATE).edit()
            .putLong("activeSinceMillis", System.currentTimeMillis() - 120_000).commit()
        observer.onStart(main.get())
        await { OrgFeatureStore(app).loadOrgFeatures().first.inactivityTimeout.isEnabled }
        while (shadowOf(main.get()).nextStartedActivity != null) Unit
        main.restart().resume()
        val logout = started(main.get())
        assertEquals(LogoutActivity::class.java.name, logout.component?.className)
        assertTrue(logout.getBooleanExtra("logout_due_to_timeout", false))
    }

    private fun deepLink(path: String) = Robolectric.buildActivity(DeepLinkDispatcherActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("dalnotix://harbour.read.example.test$path"))).setup().get()

    /** ST17: a book link opens the book's TOC; signed out, the same link leads to the login. */
    @Test
    fun deepLinkOpensTheBookOrTheLogin() {
        signIn()
        val link = deepLink("/x/b/bh1/p/ex1")
        val toc = started(link)
        assertEquals(TocActivity::class.java.name, toc.component?.className)
        assertEquals("bh1" to "ex1", toc.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY") to toc.getStringExtra("exhibitId"))
        app.accountManager.accessTokenContainer!!.accessToken = null
        assertEquals(LoginActivity::class.java.name, started(deepLink("/x/b/bh1/p/ex1")).component?.className)
    }
}
