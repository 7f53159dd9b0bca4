/*
 * Outermost composable of this screen tree: it wraps a TocScaffoldContent in ContentWrapper and
 * does nothing else. Its 23 fields match TocScaffoldContent's constructor one for one and are
 * passed by name unchanged. A new screen state must therefore be added here, in
 * TocScaffoldContent, and further down to where it is read. No State value is read at this level.
 */
package com.dalnotix.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalnotix.android.axis.NetworkState
import e7.e_2
import r2.t_2
import s.p0_2
import ui.ContentWrapper
import yf.m_2

internal class TocSurfaceContent(
    private val webSettings: State<LiveWebViewSettings?>,
    private val inkdocEnabled: State<Boolean>,
    private val fragment: TocFragment,
    private val toolbarState: State<*>,
    private val toolbarData: State<*>,
    private val showToc: State<Boolean?>,
    private val exhibitState: State<t_2>,
    private val selectedFlag: State<Boolean>,
    private val toolbarOptions: State<*>,
    private val showDialog: MutableState<Boolean>,
    private val fabState: State<*>,
    private val fabData: State<*>,
    private val readerMode: State<ReaderViewMode?>,
    private val askEnabled: State<Boolean?>,
    private val arState: State<m_2?>,
    private val showDetail: State<Boolean>,
    private val exhibitName: State<String?>,
    private val modifier: p0_2,
    private val tocSelected: State<Boolean>,
    private val selectedExhibit: State<TocData?>,
    private val readerSettings: e_2,
    private val updateState: State<UpdateAction?>,
    private val networkState: State<NetworkState?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A new TocScaffoldContent is built on each composition of this wrapper and handed to
        // ContentWrapper as its content.
        ContentWrapper(
            TocScaffoldContent(
                webSettings = webSettings,
                inkdocEnabled = inkdocEnabled,
                fragment = fragment,
                toolbarState = toolbarState,
                toolbarData = toolbarData,
                showToc = showToc,
                exhibitState = exhibitState,
                selectedFlag = selectedFlag,
                toolbarOptions = toolbarOptions,
                showDialog = showDialog,
                fabState = fabState,
                fabData = fabData,
                readerMode = readerMode,
                askEnabled = askEnabled,
                arState = arState,
                showDetail = showDetail,
                exhibitName = exhibitName,
                modifier = modifier,
                tocSelected = tocSelected,
                selectedExhibit = selectedExhibit,
                readerSettings = readerSettings,
                updateState = updateState,
                networkState = networkState,
            ),
        )
    }
}
