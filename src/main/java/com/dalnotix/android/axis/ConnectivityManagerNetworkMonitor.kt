/*
 * Each collector of isOnline gets its own default-network callback. It first receives the current
 * state, then true on each available network and a recomputed state on each loss. conflate keeps
 * only the latest value for a slow collector.
 */
package com.dalnotix.android.axis

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.dalnotix.android.utils.NetworkUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

/**
 * The [NetworkMonitor] of the app, backed by the system's ConnectivityManager.
 */
class ConnectivityManagerNetworkMonitor(private val context: Context) : NetworkMonitor {

  override fun isOnline(): Flow<Boolean> = callbackFlow {
    val connectivityManager =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val callback = object : ConnectivityManager.NetworkCallback() {
      override fun onAvailable(network: Network) {
        trySend(true)
      }

      override fun onLost(network: Network) {
        trySend(NetworkUtils.isConnected(connectivityManager))
      }
    }
    trySend(NetworkUtils.isConnected(connectivityManager))
    connectivityManager.registerDefaultNetworkCallback(callback)
    // Keeps the flow open until collection ends, then unregisters the callback.
    awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
  }.conflate()
}
