/*
 * Shows an offline banner that slides, expands and fades in while the device has no connection,
 * and reverses those transitions when it reconnects. DisplayNoInternetBanner reads the
 * connectivity state from ConnectivityStateHolder and collects its isOnline flow, while
 * DisplayNoInternetBannerContent takes the flag as a parameter so callers and previews can drive
 * it directly. Both wrap the same banner view in identical AnimatedVisibility transitions.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnotix.android.ConnectivityStateHolder

@Composable
fun DisplayNoInternetBanner() {
    // Check for device connectivity
    val connectivityState = ConnectivityStateHolder.connectivityState.current
    // The flow is collected only while the lifecycle is at least STARTED, and each new value
    // recomposes this function.
    val deviceConnected by connectivityState.isOnline().collectAsStateWithLifecycle()

    AnimatedVisibility(
        visible = !deviceConnected,
        enter = slideInVertically() + expandVertically() + fadeIn(),
        exit = slideOutVertically() + shrinkVertically() + fadeOut()
    ) {
        NoInternetBannerView()
    }
}

@Composable
fun DisplayNoInternetBannerContent(deviceConnected: Boolean) {

    AnimatedVisibility(
        visible = !deviceConnected,
        enter = slideInVertically() + expandVertically() + fadeIn(),
        exit = slideOutVertically() + shrinkVertically() + fadeOut()
    ) {
        NoInternetBannerView()
    }
}

@Preview(showBackground = true)
@Composable
fun DisplayNoInternetBannerContentPreview() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Passing true makes visible false, so the preview shows an empty column with no banner.
        DisplayNoInternetBannerContent(true)
    }
}
