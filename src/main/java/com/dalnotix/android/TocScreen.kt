/*
 * Builds the contents screen from values the caller computes. It keeps no state of its own beyond
 * the remembered wrappers. Most arguments reach the toolbar, the back handler and the bodies as
 * State objects from rememberUpdatedState, which always hold the latest argument value. The
 * hosting TocFragment is found from the current view and passed to each of those objects. The body
 * shown is chosen by inkdocViewType; the toolbar, Ask menu and download dialog sit around it in
 * one Scaffold.
 */
package com.dalnotix.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.fragment.app.findFragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.liveview.InkdocViewData
import coil.ImageLoader
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel
import com.dalnotix.android.utils.ScreenLayoutUtils
import dialog.StateDialog

/**
 * The book's contents: the toolbar (list bar with the web/offline toggle, or the exhibit's detail
 * bar), the live (web) TOC or the reader-view TOC for the current view type, the Ask menu when
 * the inkdoc is indexed, and the dialog that offers the download before the offline view.
 * The toolbar (TocToolbarContent) and the bodies (TocLiveViewBody, TocReaderViewContent) take
 * their handlers from the hosting TocFragment, as do the back press and the download dialog; the
 * Ask menu takes the given ones.
 */
@Composable
fun TocScreen(
    viewModel: InkdocTocViewModel,
    scrollState: ScrollState,
    layoutDirection: LayoutDirection,
    buttonState: UpdateAction?,
    inkdocDownloading: NetworkState?,
    inkdocViewType: ReaderViewMode?,
    webViewSettings: LiveWebViewSettings?,
    isDetailOpen: Boolean,
    readerTocData: TocData?,
    imageLoader: ImageLoader,
    networkState: NetworkState?,
    toggleSelectedState: ContentSource,
    liveViewEnabled: Boolean,
    askDalnotixData: AskDalnotixData?,
    isAskAvailable: Boolean,
    webViewData: Pair<InkdocViewData?, Map<String, Map<String, String>>?>?,
    arFeaturesLoaded: Boolean?,
    themeColors: ColorScheme,
    isOnline: Boolean,
    isPollyEnabled: Boolean,
    exhibitAudioUrl: String,
    shouldDisplayAlert: MutableState<Boolean>,
    onBack: () -> Unit,
    onDownload: (UpdateAction) -> Unit,
    onToggleSelected: (Int) -> Unit,
    onCloseDetail: () -> Unit,
    onNotesClick: () -> Unit,
    onGlossaryClick: () -> Unit,
    onInkyClick: () -> Unit,
    onAudioClick: () -> Unit,
    onAskClick: () -> Unit,
    onDescriptiveSummaryClick: () -> Unit,
    onFaqClick: () -> Unit,
    onInformativeSummaryClick: () -> Unit,
    onShareClick: (String?) -> Unit,
    onLinkClicked: (String) -> Unit,
    onArViewerClicked: (String?) -> Unit,
    onExhibitSelected: (String) -> Unit,
) {
    // This works only when the screen sits inside a TocFragment's view; otherwise findFragment
    // throws.
    val fragment = LocalView.current.findFragment<TocFragment>()
    // Read from the context on each composition; both bodies receive it as tocSelected.
    val isTablet = ScreenLayoutUtils.isTabletLayout(LocalContext.current)
    // One State is shared by the back handler, the toolbar's titleState and the live body's
    // inkdocEnabled, so all three see the same detail flag.
    val detailOpen = rememberUpdatedState(isDetailOpen)
    // Back closes an open exhibit first, and only then leaves the contents.
    BackHandler(onBack = ToggleNavigationAction(rememberUpdatedState(webViewSettings), detailOpen, fragment))
    // themeColors applies to everything inside, including the toolbar, the Ask menu and the
    // download dialog.
    MaterialTheme(colorScheme = themeColors) {
        // The content lambda receives the Scaffold's padding, and each body takes it so that it is
        // not hidden under the top bar.
        Scaffold(
            topBar = {
                TocToolbarContent(
                    exhibitState = rememberUpdatedState(webViewSettings),
                    expandedState = rememberUpdatedState(isPollyEnabled),
                    fragment = fragment,
                    sourceState = rememberUpdatedState(toggleSelectedState),
                    singleReaderState = rememberUpdatedState(liveViewEnabled),
                    titleState = detailOpen,
                    toolbarSourceState = rememberUpdatedState(layoutDirection),
                    flagState = rememberUpdatedState(isOnline),
                    nullableFlagState = fragment.askDalnotixViewModel.getIsPlaying().observeAsState(),
                    toggleState = shouldDisplayAlert,
                ).invoke()
            },
            floatingActionButton = {
                if (isAskAvailable && askDalnotixData != null) {
                    // Both conditions must hold: with isAskAvailable true but askDalnotixData
                    // null, no menu appears. onInkyClick is wired as the menu's onOpenFAB.
                    AskDalnotixActionMenu(
                        askDalnotixData = askDalnotixData,
                        onShowInformativeSummary = onInformativeSummaryClick,
                        onShowDescriptiveSummary = onDescriptiveSummaryClick,
                        onShowAskDalnotix = onAskClick,
                        onShowFAQ = onFaqClick,
                        onOpenFAB = onInkyClick,
                    )
                }
            },
            containerColor = colorResource(R.color.white),
        ) { padding ->
            StateDialog(shouldDisplayAlert, OfflineDownloadAction(fragment))
            // The body is laid out under layoutDirection, which the toolbar and the live body also
            // receive as State.
            LayoutWithLanguageBasedDirection(layoutDirection) {
                // A null or any other view type leaves the body empty, while the toolbar and
                // dialog still show.
                when (inkdocViewType) {
                    // showDetail is true while networkState is LOADING or arFeaturesLoaded is not
                    // true. For example, LOADED with arFeaturesLoaded null still gives true.
                    // askEnabled is fixed at true here, whatever isAskAvailable holds.
                    ReaderViewMode.LIVE_VIEW -> TocLiveViewBody(
                        webSettings = rememberUpdatedState(webViewSettings),
                        askEnabled = rememberUpdatedState(true),
                        arState = rememberUpdatedState(webViewData),
                        showDetail = rememberUpdatedState(networkState == NetworkState.LOADING || arFeaturesLoaded != true),
                        fragment = fragment,
                        exhibitName = viewModel.cloudfrontDomain.collectAsStateWithLifecycle(),
                        inkdocEnabled = detailOpen,
                        padding = padding,
                        modifier = scrollState,
                        tocSelected = rememberUpdatedState(isTablet),
                        selectedFlag = rememberUpdatedState(isOnline),
                        exhibitState = rememberUpdatedState(layoutDirection),
                        selectedExhibit = rememberUpdatedState(readerTocData),
                    ).invoke()

                    // Both reader modes share this body, and the mode itself goes in as
                    // readerMode. imageLoader is passed as readerSettings, buttonState as
                    // updateState and inkdocDownloading as networkState.
                    ReaderViewMode.READER_VIEW_ONLY, ReaderViewMode.READER_VIEW_WITH_OPTIONS -> TocReaderViewContent(
                        webSettings = rememberUpdatedState(webViewSettings),
                        readerMode = rememberUpdatedState(inkdocViewType),
                        showToc = rememberUpdatedState(liveViewEnabled),
                        padding = padding,
                        modifier = scrollState,
                        readerSettings = imageLoader,
                        selectedExhibit = rememberUpdatedState(readerTocData),
                        tocSelected = rememberUpdatedState(isTablet),
                        updateState = rememberUpdatedState(buttonState),
                        selectedFlag = rememberUpdatedState(isOnline),
                        networkState = rememberUpdatedState(inkdocDownloading),
                        fragment = fragment,
                    ).invoke()

                    else -> Unit
                }
            }
        }
    }
}
