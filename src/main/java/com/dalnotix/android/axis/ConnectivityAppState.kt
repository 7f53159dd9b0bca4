package com.dalnotix.android.axis

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Connectivity for Compose screens: [isOnline] follows the [NetworkMonitor] while the
 * composition that remembers it is alive, and starts as online.
 */
@Stable
class ConnectivityAppState(
  networkMonitor: NetworkMonitor,
  coroutineScope: CoroutineScope
) {
  @get:JvmName("getOnlineState")
  val isOnline: StateFlow<Boolean> = networkMonitor.isOnline()
    .stateIn(coroutineScope, SharingStarted.WhileSubscribed(5_000), true)

  /** Callers read the state both as a property and as a function. */
  fun isOnline(): StateFlow<Boolean> = isOnline
}

@Composable
fun rememberConnectivityAppState(networkMonitor: NetworkMonitor): ConnectivityAppState {
  val coroutineScope = rememberCoroutineScope()
  return remember(networkMonitor, coroutineScope) {
    ConnectivityAppState(networkMonitor, coroutineScope)
  }
}

@JvmName("rememberConnectivityAppStateOf")
@Composable
fun NetworkMonitor.rememberConnectivityAppState(): ConnectivityAppState =
  rememberConnectivityAppState(this)
