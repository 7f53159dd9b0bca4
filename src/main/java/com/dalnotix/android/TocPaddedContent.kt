/*
 * Content slot of the scaffold, receiving the scaffold's inner padding. On every pass it composes
 * the state dialog, then picks a body by reader mode. LIVE_VIEW gets a TocLiveViewBody, and both
 * reader-view modes get a TocReaderViewContent, each wrapped in TocContentHost with the current
 * exhibit state. Any other mode, including null, shows only the dialog. Constructor fields are
 * passed through unchanged. readerMode is read during composition, so a change of mode swaps the
 * body.
 */
package com.dalnotix.android

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalnotix.android.axis.NetworkState
import dialog.StateDialog
import e7.e_2
import r2.t_2
import s.p0_2
import yf.m_2

internal class TocPaddedContent(
    private val showDialog: MutableState<Boolean>,
    private val readerMode: State<ReaderViewMode?>,
    private val fragment: TocFragment,
    private val exhibitState: State<t_2>,
    private val webSettings: State<LiveWebViewSettings?>,
    private val askEnabled: State<Boolean?>,
    private val arState: State<m_2?>,
    private val showDetail: State<Boolean>,
    private val exhibitName: State<String?>,
    private val inkdocEnabled: State<Boolean>,
    private val modifier: p0_2,
    private val tocSelected: State<Boolean>,
    private val selectedFlag: State<Boolean>,
    private val selectedExhibit: State<TocData?>,
    private val showToc: State<Boolean?>,
    private val readerSettings: e_2,
    private val updateState: State<UpdateAction?>,
    private val networkState: State<NetworkState?>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The dialog is composed before the mode switch, so it is present whatever the mode; it
        // gets the showDialog holder and a DialogDismissAction bound to the fragment.
        StateDialog(showDialog, DialogDismissAction(fragment))
        // Shows the live view or the reader view for the selected mode; other modes show nothing.
        when (readerMode.value) {
            // exhibitState is read here as a value for TocContentHost and also handed to the body
            // as a State; the body is a new object each pass, carrying the padding just received.
            ReaderViewMode.LIVE_VIEW -> TocContentHost(
                exhibitState.value,
                TocLiveViewBody(
                    webSettings = webSettings,
                    askEnabled = askEnabled,
                    arState = arState,
                    showDetail = showDetail,
                    fragment = fragment,
                    exhibitName = exhibitName,
                    inkdocEnabled = inkdocEnabled,
                    padding = padding,
                    modifier = modifier,
                    tocSelected = tocSelected,
                    selectedFlag = selectedFlag,
                    exhibitState = exhibitState,
                    selectedExhibit = selectedExhibit,
                ),
            )

            // Both reader modes share one body; it receives the readerMode holder and passes the
            // current mode on to DisplayReaderViewToc.
            ReaderViewMode.READER_VIEW_ONLY,
            ReaderViewMode.READER_VIEW_WITH_OPTIONS,
            -> TocContentHost(
                exhibitState.value,
                TocReaderViewContent(
                    webSettings = webSettings,
                    readerMode = readerMode,
                    showToc = showToc,
                    padding = padding,
                    modifier = modifier,
                    readerSettings = readerSettings,
                    selectedExhibit = selectedExhibit,
                    tocSelected = tocSelected,
                    updateState = updateState,
                    selectedFlag = selectedFlag,
                    networkState = networkState,
                    fragment = fragment,
                ),
            )

            else -> Unit
        }
    }
}
