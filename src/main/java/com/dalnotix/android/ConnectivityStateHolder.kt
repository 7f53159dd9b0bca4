/*
 * Exposes a composition local for ConnectivityAppState that throws when read with no provider
 * above it.
 */
package com.dalnotix.android

import androidx.compose.runtime.compositionLocalOf
import com.dalnotix.android.axis.ConnectivityAppState

object ConnectivityStateHolder {

    val connectivityState = compositionLocalOf<ConnectivityAppState>(
        defaultFactory = {
            error("No connectivity state available!")
        }
    )
}
