package com.dalnotix.android.axis

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData
import com.dalnotix.android.utils.NetworkUtils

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
      postValue(NetworkUtils.isConnected(connectivityManager))
    }
  }

  override fun onActive() {
    value = NetworkUtils.isConnected(connectivityManager)
    connectivityManager.registerDefaultNetworkCallback(callback)
  }

  override fun onInactive() {
    connectivityManager.unregisterNetworkCallback(callback)
  }
}
