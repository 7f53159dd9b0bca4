package com.dalnotix.android.axis

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Whether the device has a usable network.
 */
enum class NetworkStatus {
  Available,
  Unavailable
}

/**
 * The device's network status, emitted on each change.
 */
fun networkStatusFlow(context: Context): Flow<NetworkStatus> =
  ConnectivityManagerNetworkMonitor(context).isOnline().map { online ->
    if (online) NetworkStatus.Available else NetworkStatus.Unavailable
  }
