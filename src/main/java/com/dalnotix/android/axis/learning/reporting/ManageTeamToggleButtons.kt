/*
 * Renders a swipe-to-refresh list of approval items and a full-width row of toggle buttons. The
 * toggle row has two option sets, picked by shouldShowApproval. A filter-state string is first
 * turned into a selected index by getSelectedToggleIndex, and the chosen button is reported back
 * only as an Int index through onToggleStateChange. Callers must map that index back using the
 * same option set, because index meanings differ between the two sets.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.alerts.ApprovalsSeenStateData
import com.dalnotix.android.axis.learning.ManageTeamsFilterState
import com.dalnotix.android.axis.learning.ToggleButtons
import theme.Dimensions

@Composable
fun ApprovalList(
    list: List<ApprovalsSeenStateData>? = null,
    approvalListLoadingState: NetworkState,
    onItemClick: (ApprovalsSeenStateData) -> Unit,
    refreshApprovalList: () -> Unit
) {
    // A null list renders nothing at all, not even the refresh wrapper, so pull-to-refresh is
    // unavailable until a list arrives; an empty list still shows the wrapper with no rows.
    list?.let {
        SwipeRefresh(
            state = rememberSwipeRefreshState(
                isRefreshing = approvalListLoadingState.status == Status.RUNNING
            ),
            onRefresh = { refreshApprovalList() },
            indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) }
        ) {
            LazyColumn(modifier = Modifier.padding(horizontal = 16.dp)) {
                items(list) { item ->
                    ApprovalItem(item, onItemClick)
                }
            }
        }
    }
}

@Composable
fun DisplayManageTeamsToggleButtons(
    toggleState: String,
    shouldShowApproval: Boolean,
    onToggleStateChange: (Int) -> Unit
) {
    val selectedToggleIndex = getSelectedToggleIndex(toggleState, shouldShowApproval)

    // The string array chosen here must line up with the index mapping in getSelectedToggleIndex
    // for the same shouldShowApproval value.
    if (shouldShowApproval) ToggleButtonsWithApproval(selectedToggleIndex, onToggleStateChange) else ToggleButtonsWithoutApproval(selectedToggleIndex, onToggleStateChange)
}

@Composable
fun ToggleButtonsWithApproval(
    selectedIndex: Int,
    onToggleStateChange: (Int) -> Unit
) {
    ToggleButtons(
        modifier = Modifier
            .fillMaxWidth().padding(start = Dimensions.horizontalPadding, top = 34.dp, end = Dimensions.horizontalPadding, bottom = 16.dp),
        arrayId = R.array.manage_teams_toggle_values,
        selectedIndex = selectedIndex,
        onItemSelection = onToggleStateChange
    )

}

@Composable
fun ToggleButtonsWithoutApproval(
    selectedIndex: Int,
    onToggleStateChange: (Int) -> Unit
) {
    return ToggleButtons(
        modifier = Modifier
            .fillMaxWidth().padding(start = Dimensions.horizontalPadding, top = 34.dp, end = Dimensions.horizontalPadding, bottom = 16.dp),
        arrayId = R.array.manage_teams_toggle_no_approval_values,
        selectedIndex = selectedIndex,
        onItemSelection = onToggleStateChange
    )
}

/**
 * With approvals, the Approvals type maps to 0, Teams to 1, and any other string to 2; without
 * approvals, Teams maps to 0 and anything else to 1. For example, the Teams type with
 * shouldShowApproval false gives 0, and an unknown string gives the last index.
 */
private fun getSelectedToggleIndex(
    toggleState: String,
    shouldShowApproval: Boolean
): Int {
    return if (shouldShowApproval) {
        when (toggleState) {
            // A new instance is built on each call only to read its type for comparison.
            ManageTeamsFilterState.Approvals().type -> 0
            ManageTeamsFilterState.Teams().type -> 1
            else -> 2
        }
    } else {
        when (toggleState) {
            ManageTeamsFilterState.Teams().type -> 0
            else -> 1
        }
    }
}
