/*
 * Composable body for the live-view mode. On each composition it reads every State field it holds
 * and collects the player and callbacks from the fragment and its two view models. It then hands
 * them all to displayLiveView. It keeps no state of its own, and TocPaddedContent builds a new one
 * for LIVE_VIEW on each of its passes.
 */
package com.dalnotix.android

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.LayoutDirection
import app.liveview.InkdocViewData

internal class TocLiveViewBody(
    private val webSettings: State<LiveWebViewSettings?>,
    private val askEnabled: State<Boolean?>,
    private val arState: State<Pair<InkdocViewData?, Any?>?>,
    private val showDetail: State<Boolean>,
    private val fragment: TocFragment,
    private val exhibitName: State<String?>,
    private val inkdocEnabled: State<Boolean>,
    private val padding: PaddingValues,
    private val modifier: ScrollState,
    private val tocSelected: State<Boolean>,
    private val selectedFlag: State<Boolean>,
    private val exhibitState: State<LayoutDirection>,
    private val selectedExhibit: State<TocData?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each .value read happens during composition, so a change to any of these states
        // recomposes this body and calls displayLiveView again with the new values.
        val settings = webSettings.value
        val isTocSelected = tocSelected.value
        val isAskEnabled = askEnabled.value
        val isSelected = selectedFlag.value
        val currentExhibitState = exhibitState.value
        val ar = arState.value
        // When no exhibit is selected, selectedExhibit is null and so is the title passed on.
        val exhibitTitle = selectedExhibit.value?.title
        val isDetailShown = showDetail.value
        // The player is asked for again from askDalnotixViewModel on every composition.
        val player = fragment.askDalnotixViewModel.getPlayer()
        // A missing exhibit name is passed as an empty string; webSettings goes in as the State
        // holder itself, not the snapshot read into settings above.
        val audioUrl = fragment.exhibitAudioUrl(
            exhibitName.value ?: "",
            selectedExhibit.value,
            webSettings,
        )
        // Each of these wrappers binds a view-model call as a function value, and new instances
        // are created on every composition.
        val preparePlayer = PreparePlayerReference(fragment.askDalnotixViewModel)
        val isInkdoc = inkdocEnabled.value
        // Unlike the wrappers, onExhibitSelected, onArViewerClicked and onLinkClicked are taken as
        // they are from the fragment's own properties.
        val onExhibitSelected = fragment.onExhibitSelected
        val setExhibit = SetExhibitReference(fragment.inkdocTocViewModel)
        val bundle = CookieForUrlReference(fragment.inkdocTocViewModel)
        val exhibitUrl = ExhibitUrlReference(fragment.inkdocTocViewModel)
        val navigateNewExhibit = NavigateNewExhibitReference(fragment.inkdocTocViewModel)
        val onArViewerClicked = fragment.onArViewerClicked
        val onLinkClicked = fragment.onLinkClicked
        val refreshToc = RefreshTocReference(fragment.inkdocTocViewModel)
        val detailOpen = DetailOpenReference(fragment.inkdocTocViewModel)
        // Arguments are positional, so their order must match displayLiveView's parameter list;
        // the third is always true here, and bundle, the cookie reference, goes last although it
        // was built before exhibitUrl.
        displayLiveView(
            padding,
            settings,
            true,
            isTocSelected,
            modifier,
            isAskEnabled,
            isSelected,
            currentExhibitState,
            ar,
            exhibitTitle,
            isDetailShown,
            isInkdoc,
            player,
            audioUrl,
            preparePlayer,
            onExhibitSelected,
            setExhibit,
            exhibitUrl,
            navigateNewExhibit,
            onArViewerClicked,
            onLinkClicked,
            refreshToc,
            detailOpen,
            bundle,
        )
    }
}
