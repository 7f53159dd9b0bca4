/*
 * Answers whether the device is online or on Wi-Fi from the active network's capabilities; every
 * online check, whatever its name, ends in isConnected(ConnectivityManager).
 */
package com.dalnotix.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Connectivity checks against the device's active network.
 */
object NetworkUtils {

    /** True when the active network has internet capability. */
    @JvmStatic
    fun isConnected(connectivityManager: ConnectivityManager): Boolean {
        // No active network, or no capabilities for it, counts as offline.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * These overloads and aliases only forward, so they all give the same answer for the same
     * network state.
     */
    @JvmStatic
    fun isConnected(context: Context): Boolean = isConnected(connectivityManager(context))

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = isConnected(context)

    @JvmStatic
    fun isNetworkAvailable(connectivityManager: ConnectivityManager): Boolean =
        isConnected(connectivityManager)

    @JvmStatic
    fun isOnline(connectivityManager: ConnectivityManager): Boolean =
        isConnected(connectivityManager)

    /** True when the active network is Wi-Fi. */
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = connectivityManager(context)
        val network = connectivityManager.activeNetwork ?: return false
        // Comparing with true turns missing capabilities into false.
        return connectivityManager.getNetworkCapabilities(network)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    /**
     * The system service is looked up from the application context.
     */
    private fun connectivityManager(context: Context) =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
