/*
 * Composable body for both reader-view modes. It reads its states during composition and calls
 * DisplayReaderViewToc with their values and the ImageLoader. Four fragment-bound actions go with
 * them: one for selection, one to open an exhibit, one to open a link and one to toggle web
 * selection.
 */
package com.dalnotix.android

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dalnotix.android.axis.DisplayReaderViewToc
import com.dalnotix.android.axis.NetworkState
import coil.ImageLoader

internal class TocReaderViewContent(
    private val webSettings: State<LiveWebViewSettings?>,
    private val readerMode: State<ReaderViewMode?>,
    private val showToc: State<Boolean?>,
    private val padding: PaddingValues,
    private val modifier: ScrollState,
    private val readerSettings: ImageLoader,
    private val selectedExhibit: State<TocData?>,
    private val tocSelected: State<Boolean>,
    private val updateState: State<UpdateAction?>,
    private val selectedFlag: State<Boolean>,
    private val networkState: State<NetworkState?>,
    private val fragment: TocFragment,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val settings = webSettings.value
        // bundleId (the selected exhibit) is null while there are no web settings.
        val bundleId = settings?.selectedExhibit
        val currentExhibit = selectedExhibit.value
        val isTocSelected = tocSelected.value
        // updateAction is passed as a snapshot, while TocSelectionAction gets the updateState
        // holder and reads it only when invoked.
        val updateAction = updateState.value
        val isSelected = selectedFlag.value
        val networkStatus = networkState.value
        val mode = readerMode.value
        val isTocShown = showToc.value
        // Arguments are positional; showToc must hold a non-null value whenever this composes, or
        // the !! throws, and the four actions are created anew on each composition.
        DisplayReaderViewToc(
            bundleId,
            padding,
            modifier,
            currentExhibit,
            isTocSelected,
            readerSettings,
            updateAction,
            isSelected,
            isTocShown!!,
            networkStatus,
            mode,
            TocSelectionAction(fragment, updateState),
            OpenExhibitAction(fragment),
            OpenLinkAction(fragment),
            ToggleWebSelectionAction(fragment),
        )
    }
}
