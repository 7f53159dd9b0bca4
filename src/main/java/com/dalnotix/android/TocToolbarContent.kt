/*
 * Composable that fills the TocToolbar: on each composition it reads most of its states into plain
 * values, derives a few more, and passes them along with new callback objects built around the
 * fragment. The title state is passed on as a State object, and the toggle state is only handed to
 * the index-selection callback.
 */
package com.dalnotix.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalnotix.android.axis.TocToolbar
import androidx.compose.ui.unit.LayoutDirection

internal class TocToolbarContent(
    private val exhibitState: State<LiveWebViewSettings?>,
    private val expandedState: State<Boolean>,
    private val fragment: TocFragment,
    private val sourceState: State<ContentSource>,
    private val singleReaderState: State<Boolean>,
    private val titleState: State<Boolean>,
    private val toolbarSourceState: State<LayoutDirection>,
    private val flagState: State<Boolean>,
    private val nullableFlagState: State<Boolean?>,
    private val toggleState: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val toolbarState = toolbarSourceState.value
        // A null exhibit state gives a null selected exhibit.
        val state = exhibitState.value
        val selectedExhibit = state?.selectedExhibit
        val isDownloadedState = flagState.value
        val isExhibitVisible = expandedState.value
        // A null offline flag counts as false, so only an explicit true turns offline mode on.
        val isOfflineModeValue = nullableFlagState.value == true
        // The toolbar takes the content source as its ordinal
        val contentSourceValue = sourceState.value.ordinal
        // The chat icon shows only when the view model is not in single-reader view and the
        // single-reader state is true; for example, false and true gives true.
        val showChatIcon = !TocFragment.getInkdocTocViewModelOf(fragment).showSingleReaderView &&
            singleReaderState.value

        TocToolbar(
            true,
            toolbarState,
            selectedExhibit,
            titleState,
            isDownloadedState,
            ShareLinkReference(fragment),
            NavigationClickReference(fragment),
            NavigateUpReference(fragment),
            SearchClickReference(fragment),
            NotebookClickReference(fragment),
            PollyClickReference(fragment),
            contentSourceValue,
            isExhibitVisible,
            isOfflineModeValue,
            TocIndexSelectedAction(fragment, toggleState, flagState),
            showChatIcon
        )
    }
}
