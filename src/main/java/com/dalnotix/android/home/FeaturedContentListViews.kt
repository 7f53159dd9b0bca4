/*
 * Draws the all-featured-content screen from its parameters and sends every user action back
 * through viewAll or the given callbacks. A pull sets the refresh flag on viewAll and reloads the
 * paging items; an effect clears the flag once the paging refresh state leaves Loading. The rows
 * after the items are picked from the refresh and append load states. The sort sheet is composed
 * only while sheetShown is true. A pick there is stored through viewAll before the sheet is
 * closed.
 */
package com.dalnotix.android.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.learning.FeaturedContentSortOption
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.api.FeaturedContent
import com.dalnotix.android.home.`ComposableSingletons$FeaturedContentListViewsKt` as Rows

/** Back closes the sort sheet when it is open, else leaves the list. */
@Composable
fun BottomSheetBackHandler(sheetShown: Boolean, closeSheet: () -> Unit, onBack: () -> Unit) {
    // The handler is always enabled, so back never reaches the system while this is composed;
    // sheetShown is checked at press time, not when the handler was set up.
    BackHandler { if (sheetShown) closeSheet() else onBack() }
}

/**
 * The all-featured-content screen: top bar, sort setting, pull-to-refresh paged list (loading,
 * error and empty rows), and on phones the sort options in a bottom sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetWithContent(
    viewAll: ViewAllInterface,
    onItemClick: (FeaturedContent) -> Unit,
    onBack: () -> Unit,
    sheetState: SheetState,
    sort: FeaturedContentSortOption,
    closeSheet: () -> Unit,
    items: LazyPagingItems<FeaturedContent>,
    isRefreshing: Boolean,
    sortExpanded: Boolean,
    deviceConnected: State<Boolean>,
    isPhone: Boolean,
    sheetShown: Boolean,
    navigationBarHeight: Int?,
) {
    // Keyed on the refresh load state, so it runs again on each change; when a refresh ends in
    // NotLoading or Error, the flag set by onRefresh goes back to false.
    LaunchedEffect(items.loadState.refresh) {
        if (items.loadState.refresh !is LoadState.Loading) viewAll.setViewAllRefreshState(false)
    }
    Scaffold(topBar = {
        TopAppBar(title = Rows.`lambda-6`, navigationIcon = { IconButton(onClick = onBack, content = Rows.`lambda-7`) })
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            DisplayNoInternetBannerContent(deviceConnected.value)
            FeaturedContentSortOrderSetting(
                sort, isPhone, sortExpanded, deviceConnected.value, viewAll::sortMenuStateUpdate,
                viewAll::setFeaturedContentSortOption, viewAll::showFeaturedContentSortSettings,
            )
            // The flag is set before items.refresh(), so it is already true when the refresh turns
            // to Loading, and the effect above clears it only once the load is over.
            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing),
                onRefresh = {
                    viewAll.setViewAllRefreshState(true)
                    items.refresh()
                },
                indicator = Rows.`lambda-1`,
            ) {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Reading items[index] tells the pager which position is in view, which drives
                    // loading of further pages; a null placeholder at that position draws nothing.
                    items(items.itemCount) { index ->
                        items[index]?.let { FeaturedContentItem(it, deviceConnected.value, false, onItemClick) }
                    }
                    // One row follows the items: lambda-2 while refreshing, lambda-3 after a
                    // failed refresh, and lambda-4 only when a finished refresh gave zero items.
                    when (items.loadState.refresh) {
                        is LoadState.Loading -> item(content = Rows.`lambda-2`)
                        is LoadState.Error -> item(content = Rows.`lambda-3`)
                        is LoadState.NotLoading -> if (items.itemCount == 0) item(content = Rows.`lambda-4`)
                    }
                    // Checked apart from the refresh row, so an append error row can show together
                    // with any of the rows above.
                    if (items.loadState.append is LoadState.Error) item(content = Rows.`lambda-5`)
                }
            }
        }
    }
    if (sheetShown) {
        ModalBottomSheet(onDismissRequest = closeSheet, sheetState = sheetState) {
            FeaturedContentSortContent(sort) {
                viewAll.setFeaturedContentSortOption(it)
                closeSheet()
            }
            // Converts navigationBarHeight from pixels to dp at the current density; for example
            // 126 px at density 3.0 gives 42 dp, and null gives zero height.
            Spacer(Modifier.height(with(LocalDensity.current) { (navigationBarHeight ?: 0).toDp() }))
        }
    }
}
