/*
 * Renders the Ask Dalnotix intro screen inside a Material 3 Scaffold. The top bar is wired to the
 * back callback, and the snackbar host is bound to the given SnackbarHostState. Every piece of
 * screen state and every callback arrives through the constructor and is passed straight down to
 * showAskDalnotixScreenContent, so the class keeps no state of its own. When the device is
 * offline, a no-internet banner sits above that content in the same top-aligned, horizontally
 * centred column.
 */
package com.dalnotix.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dalnotix.android.axis.learning.reporting.reportingViews.NoInternetBannerView
import com.dalnotix.android.intro.IntroSceneScope
import com.dalnotix.android.intro.IntroStateHolder

/**
 * Each property is captured once at construction, so new values only show when a new instance is
 * built and rendered again.
 */
internal class AskDalnotixIntroContent(
    private val onBackClick: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val isConnected: Boolean,
    private val introStateHolder: IntroStateHolder,
    private val queryType: AskDalnotixQueryType?,
    private val contentHeight: Float,
    private val exploreOfferState: ExploreOfferState,
    private val showExploreOffer: Boolean,
    private val query: String,
    private val onQueryChange: (String) -> Unit,
    private val onExploreClick: () -> Unit,
    private val onFeedbackChange: (String) -> Unit,
    private val sources: List<String>,
    private val responseText: String,
    private val feedbackState: FeedbackState,
    private val onFeedbackSubmit: (String) -> Unit,
    private val onRetry: (String) -> Unit
) {
    @Composable
    fun renderIntroScene(introScene: IntroSceneScope) {
        // Taking the colour from MaterialTheme lets the screen background follow whichever colour
        // scheme the surrounding theme supplies.
        val containerColor = MaterialTheme.colorScheme.background
        
        // The column applies innerPadding from the Scaffold so its content is laid out below the
        // top bar rather than under it.
        Scaffold(
            topBar = { showAskDalnotixTopAppBar(onBackClick) },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            containerColor = containerColor
        ) { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The banner is added only while isConnected is false, and the same flag is also
                // forwarded below so the content can react to it.
                if (!isConnected) {
                    NoInternetBannerView()
                }
                showAskDalnotixScreenContent(
                    introStateHolder = introStateHolder,
                    queryType = queryType,
                    contentHeight = contentHeight,
                    isConnected = isConnected,
                    exploreOfferState = exploreOfferState,
                    showExploreOffer = showExploreOffer,
                    query = query,
                    onQueryChange = onQueryChange,
                    onExploreClick = onExploreClick,
                    onFeedbackChange = onFeedbackChange,
                    sources = sources,
                    responseText = responseText,
                    feedbackState = feedbackState,
                    onFeedbackSubmit = onFeedbackSubmit,
                    onRetry = onRetry
                )
            }
        }
    }
}
