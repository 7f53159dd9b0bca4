package com.dalnotix.android.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.MainActivity
import com.dalnotix.android.R
import com.dalnotix.android.axis.alerts.ui.UpdatesFragment
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testsupport.TestApp
import testsupport.await
import testsupport.signIn

/** The alerts tab of mara's org with notices on (AL1), reached from the home tab. */
@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private fun features(extra: String) =
        """{"orgFeatures": [{"s9id": "org1", "enabledFeatures": ["teams", "fieldReporting", "notices"$extra]}]}"""

    @Before
    fun onlineWithNotices() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        TestApp.backend.seed(features(""", "enableNoticesOnWebPhase1""""))
        ServiceLocator.Companion::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (!t.name.startsWith("Firebase")) appHandler?.uncaughtException(t, e) }
    }

    @After
    fun seedFeatures() = TestApp.backend.seed(features(""))

    private fun viewTexts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { viewTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun alertsTabShowsTheNotice() {
        val main = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup().get()
        main.selectTab(R.id.alerts_tab)
        val host = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        await { host.childFragmentManager.primaryNavigationFragment is UpdatesFragment }
        val updates = host.childFragmentManager.primaryNavigationFragment!!
        await { viewTexts(updates.requireView()).contains("Freezer repair") }
        assertTrue(viewTexts(updates.requireView()).toString(), viewTexts(updates.requireView()).contains("Freezer repair"))
    }
}
