/*
 * Checks that ConnectionStateMonitor emits true while the active network has internet capability
 * and false after that network is lost. The test gives the active network that capability,
 * observes the monitor, clears the network info and calls onLost on every registered callback. It
 * then idles the main looper so that posted values arrive.
 */
package com.dalnotix.android.axis

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConnectionStateMonitorTest {
    @Test
    fun followsTheDefaultNetwork() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(network, caps)

        val seen = mutableListOf<Boolean>()
        ConnectionStateMonitor(context).observeForever { seen += it }
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly true then false: one value each, in that order.
        assertEquals(listOf(true, false), seen)
    }
}
