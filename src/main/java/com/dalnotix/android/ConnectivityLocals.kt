package com.dalnotix.android

import androidx.compose.runtime.ProvidableCompositionLocal
import com.dalnotix.android.axis.ConnectivityAppState

/**
 * Names under which screens provide and read [ConnectivityStateHolder.connectivityState]: one
 * CompositionLocal, so a state provided under one name is read under the others.
 */
val LocalConnectivityAppState: ProvidableCompositionLocal<ConnectivityAppState> =
    ConnectivityStateHolder.connectivityState
val LocalConnectivityState: ProvidableCompositionLocal<ConnectivityAppState> =
    ConnectivityStateHolder.connectivityState
val connectivityState: ProvidableCompositionLocal<ConnectivityAppState> =
    ConnectivityStateHolder.connectivityState
