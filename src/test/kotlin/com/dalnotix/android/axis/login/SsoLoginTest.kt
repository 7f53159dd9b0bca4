package com.dalnotix.android.axis.login

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LauncherActivity
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.OrganizationActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.SSOLoginWebViewActivity
import com.dalnotix.android.axis.SSOLoginWebViewErrorActivity
import com.dalnotix.android.axis.WelcomeActivity
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.GeofenceEvents
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.TestApp
import testsupport.await
import testsupport.online

/** Single sign-on: organisation pier-sso of stubs/seed.json has an identity provider, so its users sign in on its page. */
@RunWith(RobolectricTestRunner::class)
class SsoLoginTest {
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        await { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun welcome(): WelcomeActivity {
        val org = next(Robolectric.buildActivity(LauncherActivity::class.java).setup().get(), OrganizationActivity::class.java)
        org.findViewById<EditText>(R.id.organization_slug)!!.setText("pier-sso")
        org.findViewById<View>(R.id.get_started_button)!!.performClick()
        return next(org, WelcomeActivity::class.java)
    }

    private fun browse(url: String, form: String? = null): String {
        val c = URL(url).openConnection() as HttpURLConnection
        if (form != null) c.apply { doOutput = true }.outputStream.use { it.write(form.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    /**
     * Plays the web view's part: loads the page the activity opened (on the backend stand-in, by the base URL setting),
     * signs in on the identity provider's form, and hands the answer page's JSON over as the page's script does.
     */
    private fun signInOnPage(sso: SSOLoginWebViewActivity, username: String, password: String) {
        val web = sso.findViewById<ViewGroup>(R.id.loading_webview_spinner_container)!!.let { it.getChildAt(it.childCount - 1) as WebView }
        val page = browse(shadowOf(web).lastLoadedUrl)
        val fields = Regex("name='(\\w+)' value='([^']*)'").findAll(page).joinToString("") { "${it.groupValues[1]}=${URLEncoder.encode(it.groupValues[2], "UTF-8")}&" }
        val answer = browse(Regex("action='([^']+)'").find(page)!!.groupValues[1], "${fields}username=$username&password=$password")
        shadowOf(web).webViewClient.onPageFinished(web, TestApp.backend.baseUrl().trimEnd('/') + "/saml/v2/acs")
        sso.setJSONResponse(Regex("<pre>(.*)</pre>").find(answer)!!.groupValues[1])
    }

    /** ST4, ST6: Log in on the welcome page (offline first: a notice), the organisation's page gives a token, no geofence: Main. */
    @Test
    fun signsInOnTheOrganisationsPage() {
        val welcome = welcome()
        welcome.findViewById<View>(R.id.login_button_login)!!.performClick()
        await { ShadowDialog.getLatestDialog() != null }
        assertEquals(welcome.getString(R.string.login_error_network_failure), ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(welcome).peekNextStartedActivity())
        online()
        welcome.findViewById<View>(R.id.login_button_login)!!.performClick()
        val sso = next(welcome, SSOLoginWebViewActivity::class.java)
        signInOnPage(sso, "sol", "secret6")
        next(sso, MainActivity::class.java)
        assertEquals("sol", DalnotixApplication.get(sso).apiContext!!.account.username)
    }

    /** ST6: the event that the outside-geofence screen logs, with its image's name, is found. */
    @Test
    fun theOutsideGeofenceEventIsFound() {
        AnalyticsDataSource.destroyAnalyticsDataSouce()
        val event = AnalyticsDataSource.getInstance(RuntimeEnvironment.getApplication().assets)
            .getFirebaseAnalyticsEventWithParams(EventTypes.GEOFENCE_EVENTS, GeofenceEvents.EXIT_FENCE.lookupKey, "geofence_island_blue")
        assertEquals("geofence_island_blue", event?.second?.getString("value1"))
    }

    /** ST7: a user the organisation doesn't know gets the error screen, whose link leads back to the welcome page. */
    @Test
    fun unknownUserSeesTheErrorAndReturns() {
        online()
        val welcome = welcome()
        welcome.findViewById<View>(R.id.login_button_login)!!.performClick()
        val sso = next(welcome, SSOLoginWebViewActivity::class.java)
        signInOnPage(sso, "mara", "wrong")
        val error = next(sso, SSOLoginWebViewErrorActivity::class.java)
        assertEquals(error.getString(R.string.sso_error_message_username_not_in_csv), error.findViewById<TextView>(R.id.sso_error_message)!!.text.toString())
        error.findViewById<View>(R.id.return_to_login_message)!!.performClick()
        assertNotNull(next(error, WelcomeActivity::class.java))
    }
}
