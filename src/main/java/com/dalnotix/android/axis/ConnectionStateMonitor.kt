package com.dalnotix.android.axis

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.LiveData

/**
 * LiveData of the device's online state. It listens to the default network while it has active
 * observers, and starts from the state of the active network.
 */
class ConnectionStateMonitor(context: Context) : LiveData<Boolean>() {

  private val connectivityManager =
    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

  private val callback = object : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      postValue(true)
    }

    override fun onLost(network: Network) {
      postValue(isConnected(connectivityManager))
    }
  }

  override fun onActive() {
    value = isConnected(connectivityManager)
    connectivityManager.registerDefaultNetworkCallback(callback)
  }

  override fun onInactive() {
    connectivityManager.unregisterNetworkCallback(callback)
  }
}

/**
 * True when the active network has internet capability.
 */
internal fun isConnected(connectivityManager: ConnectivityManager): Boolean {
  val network = connectivityManager.activeNetwork ?: return false
  val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
  return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}
