/*
 * Lays out the live inkdoc screen from state the caller owns. displayLiveView decides which panes
 * to show from the selected exhibit and the detail flag. LiveTocList draws the tree of units,
 * chapters and exhibits. LiveExhibitPage loads the chosen exhibit's URL in a web view or shows a
 * retry panel. Nothing here stores the selection; each click goes out through a callback, and the
 * layout changes only when the caller passes new state.
 */
package com.dalnotix.android

import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import app.liveview.InkdocViewData
import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.rememberWebViewState
import com.dalnotix.android.axis.AudioPlayerView
import com.dalnotix.android.axis.DisplayTocChapterName
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent

/**
 * The live (web) view of an inkdoc: its table of contents from the view data and, once an exhibit
 * is selected and the detail is open, the exhibit's page in a web view. A tablet keeps the list
 * beside the page; a phone shows one of them. The Polly audio player runs only in a user session.
 */
@Composable
fun displayLiveView(
    padding: PaddingValues,
    webViewSettings: LiveWebViewSettings?,
    isUserSession: Boolean,
    isTablet: Boolean,
    scrollState: ScrollState,
    showThumbnail: Boolean?,
    deviceConnected: Boolean,
    layoutDirection: LayoutDirection,
    webViewData: Pair<InkdocViewData?, Any?>?,
    title: String?,
    isLoading: Boolean,
    isDetailOpen: Boolean,
    player: ExoPlayer? = null,
    audioUrl: String = "",
    preparePlayer: (String) -> Unit = {},
    onExhibitSelected: (String) -> Unit,
    onInternalNavigation: (String?) -> Unit,
    exhibitUrlForSettings: (LiveWebViewSettings) -> String,
    onNavigateToNewExhibit: (String?) -> Unit,
    onArViewerClicked: (String?) -> Unit = {},
    onExhibitUrlOpened: (String) -> Unit,
    onRefresh: () -> Unit,
    onDetailOpenChanged: (Boolean) -> Unit,
    cookieForUrl: (String) -> String,
    onPageLoaded: () -> Unit = {},
) {
    val selectedExhibit = webViewSettings?.selectedExhibit
    // All three conditions matter. On a phone, onDetailOpenChanged(false) brings the list back
    // while the exhibit stays selected, and a selection alone does not open the page.
    val showDetail = webViewSettings != null && selectedExhibit != null && isDetailOpen
    // Providing the caller's direction flips the Row, so in a right-to-left layout the list sits
    // to the right of the page.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            DisplayNoInternetBannerContent(deviceConnected = deviceConnected)
            // The loading bar sits above the content instead of replacing it.
            if (isLoading) {
                DisplayLoadingView(modifier = Modifier.fillMaxWidth())
            }
            // The player's callback can hand back a null URL, which is ignored.
            if (isUserSession && player != null && audioUrl.isNotEmpty()) {
                AudioPlayerView(player, audioUrl) { url -> url?.let(preparePlayer) }
            }
            Row(modifier = Modifier.fillMaxSize()) {
                // A tablet always shows the list, at 0.4 of the width beside the page or alone at
                // full width. A phone shows the list only while the page is closed.
                if (isTablet || !showDetail) {
                    LiveTocList(
                        modifier = Modifier.weight(if (showDetail) 0.4f else 1f),
                        data = webViewData?.first,
                        title = title,
                        showThumbnail = showThumbnail == true,
                        scrollState = scrollState,
                        deviceConnected = deviceConnected,
                        selectedExhibit = selectedExhibit,
                        onExhibitClick = { exhibitId ->
                            // With the page already open, the new exhibit replaces it in place.
                            if (showDetail) {
                                onNavigateToNewExhibit(exhibitId)
                            } else {
                                // Both calls are needed, because showDetail wants a selected
                                // exhibit and an open detail.
                                onExhibitSelected(exhibitId)
                                onDetailOpenChanged(true)
                            }
                        },
                    )
                }
                if (showDetail) {
                    // showDetail is true only when webViewSettings is not null, which the !! below
                    // relies on. On a phone, the page takes the whole row.
                    LiveExhibitPage(
                        modifier = Modifier.weight(if (isTablet) 0.6f else 1f),
                        exhibitUrl = exhibitUrlForSettings(webViewSettings!!),
                        cookieForUrl = cookieForUrl,
                        onArViewerClicked = onArViewerClicked,
                        onExhibitUrlOpened = onExhibitUrlOpened,
                        onInternalNavigation = onInternalNavigation,
                        onRefresh = onRefresh,
                        onPageLoaded = onPageLoaded,
                    )
                }
            }
        }
    }
}

/**
 * When offline, every exhibit row is disabled. Units, chapters and exhibits appear in the
 * iteration order of allUnits and of each unit's and chapter's lists.
 */
@Composable
private fun LiveTocList(
    modifier: Modifier,
    data: InkdocViewData?,
    title: String?,
    showThumbnail: Boolean,
    scrollState: ScrollState,
    deviceConnected: Boolean,
    selectedExhibit: String?,
    onExhibitClick: (String) -> Unit,
) {
    // scrollState comes from the caller, so the list's position is held wherever the caller keeps
    // that state, for instance while a phone shows the page instead of the list.
    Column(modifier = modifier.verticalScroll(scrollState).padding(vertical = 8.dp)) {
        if (showThumbnail) displayInkdocImage(data?.fullSizeThumbnailUrl)
        // A non-empty title argument wins, then the view data's title, then the empty string.
        displayInkdocTitle(title = title?.takeIf { it.isNotEmpty() } ?: data?.title.orEmpty())
        data?.allUnits?.values?.forEach { unit ->
            displayUnitName(
                modifier = Modifier.fillMaxWidth(),
                unit = unit.title ?: "",
                designation = unit.designation,
                enumeration = unit.enumeration,
            )
            unit.chapters.forEach { chapter ->
                DisplayTocChapterName(
                    modifier = Modifier.fillMaxWidth(),
                    chapter = chapter.title ?: "",
                    designation = chapter.designation,
                    enumeration = chapter.enumeration,
                    bitmap = null,
                )
                chapter.exhibits.forEach { exhibit ->
                    val exhibitId = exhibit.s9id ?: exhibit.id
                    displayExhibitName(
                        modifier = Modifier.fillMaxWidth(),
                        exhibit = exhibit.title ?: "",
                        enabled = deviceConnected && exhibitId != null,
                        isSelectedExhibit = exhibitId != null && exhibitId == selectedExhibit,
                        onExhibitClick = { exhibitId?.let(onExhibitClick) },
                    )
                }
            }
        }
    }
}

/**
 * The exhibit page. A main-frame error replaces it with a retry button, which refreshes the TOC
 * and loads the page again.
 */
@Composable
private fun LiveExhibitPage(
    modifier: Modifier,
    exhibitUrl: String,
    cookieForUrl: (String) -> String,
    onArViewerClicked: (String?) -> Unit,
    onExhibitUrlOpened: (String) -> Unit,
    onInternalNavigation: (String?) -> Unit,
    onRefresh: () -> Unit,
    onPageLoaded: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on the URL, so opening another exhibit starts without the error panel.
    val networkError = remember(exhibitUrl) { mutableStateOf(false) }
    // These two states are not keyed on the URL, so they survive an exhibit change. They are
    // handed to CustomViewChromeClient, the only holder here that can set them.
    val customView = remember { mutableStateOf<View?>(null) }
    val customViewCallback = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    // The client is rebuilt for each URL together with its error flag. It is the only other holder
    // of networkError, so a load error reaches this page only through it.
    val client = remember(exhibitUrl) {
        LiveInkdocWebViewClient(
            onARImageClicked = { onArViewerClicked(it) },
            onExternalLinkClicked = onExhibitUrlOpened,
            onInternalNavigation = { onInternalNavigation(it) },
            isError = ErrorStateHandler(networkError),
        )
    }
    val chromeClient = remember(exhibitUrl) { CustomViewChromeClient(customViewCallback, customView) }
    Box(modifier = modifier.fillMaxSize()) {
        // The error branch drops the web view and its state from composition.
        if (networkError.value) {
            Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = stringResource(R.string.error_loading_toc_message), modifier = Modifier.padding(16.dp))
                // Clearing the flag first brings the else branch back, where a fresh web view
                // state loads the URL again.
                TextButton(onClick = {
                    networkError.value = false
                    onRefresh()
                }) {
                    Text(text = stringResource(R.string.try_again))
                }
            }
        } else {
            // Created inside the else branch, so this state is forgotten while the error panel
            // shows and is rebuilt for a new URL.
            val state = rememberWebViewState(exhibitUrl)
            // Restarts on every loading-state change, so onPageLoaded runs each time the state
            // turns Finished.
            LaunchedEffect(state.loadingState) {
                if (state.loadingState is LoadingState.Finished) onPageLoaded()
            }
            // The cookie is looked up again from the current URL on every recomposition.
            DisplayInkdocLinkInWebview(
                url = exhibitUrl,
                cookie = cookieForUrl(exhibitUrl),
                modifier = Modifier.fillMaxSize(),
                state = state,
                webClient = client,
                webChromeClient = chromeClient,
            )
        }
        // Drawn last in the Box, the custom view covers the page or the error panel at full size
        // while it is set.
        customView.value?.let { view ->
            AndroidView(modifier = Modifier.fillMaxSize(), factory = { FrameLayout(context).apply { addView(view) } })
        }
    }
}
