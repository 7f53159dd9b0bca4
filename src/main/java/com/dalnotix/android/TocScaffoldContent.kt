/*
 * Lays out the screen. It installs a back handler, then builds a Material3 Scaffold whose top bar,
 * floating button and content are each a composable object fed from this class's fields. Most
 * fields are only forwarded. webSettings, inkdocEnabled, fragment, showToc, exhibitState,
 * selectedFlag and showDialog reach more than one slot, so the top bar and the content share the
 * same state holders. The content slot is TocPaddedContent, which gets the scaffold's inner
 * padding.
 */
package com.dalnotix.android

import androidx.activity.compose.BackHandler
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import e7.e_2
import r2.t_2
import s.p0_2
import yf.m_2

internal class TocScaffoldContent(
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
        // BackHandler is composed before the Scaffold; its TocBackAction gets the webSettings and
        // inkdocEnabled holders plus the fragment, and is a new instance on each composition.
        BackHandler(onBack = TocBackAction(webSettings, inkdocEnabled, fragment))
        // The FAB position and the white container colour are resolved before Scaffold is called;
        // colorResource reads the colour from resources during composition.
        val fabPosition = FabPosition.Companion.a()
        val containerColor = colorResource(R.color.white)
        // toolbarState, toolbarData, toolbarOptions, fabState and fabData are star-projected
        // States that reach only the top bar or the floating button, never the content slot.
        Scaffold(
            topBar = TocTopBar(
                webSettings,
                toolbarState,
                fragment,
                toolbarData,
                showToc,
                inkdocEnabled,
                exhibitState,
                selectedFlag,
                toolbarOptions,
                showDialog,
            ),
            floatingActionButton = TocFloatingButton(inkdocEnabled, fabState, fabData, fragment),
            floatingActionButtonPosition = fabPosition,
            containerColor = containerColor,
            content = TocPaddedContent(
                showDialog = showDialog,
                readerMode = readerMode,
                fragment = fragment,
                exhibitState = exhibitState,
                webSettings = webSettings,
                askEnabled = askEnabled,
                arState = arState,
                showDetail = showDetail,
                exhibitName = exhibitName,
                inkdocEnabled = inkdocEnabled,
                modifier = modifier,
                tocSelected = tocSelected,
                selectedFlag = selectedFlag,
                selectedExhibit = selectedExhibit,
                showToc = showToc,
                readerSettings = readerSettings,
                updateState = updateState,
                networkState = networkState,
            ),
        )
    }
}
