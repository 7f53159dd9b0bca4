package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.paging.compose.LazyPagingItems

import com.dalnotix.android.axis.learning.reporting.ReportingViewModel

/**
 * Refresh the lazyMembersPagingItems. It sets the membersIsRefreshing flag to true and then calls
 * refresh().
 */
internal class RefreshMembersAction(
    private val reportingViewModel: ReportingViewModel,
    private val lazyMembersPagingItems: LazyPagingItems<*>
) : () -> Unit {
    override fun invoke() {
        // The flag is set before refresh() so the refreshing state is already true when the reload
        // starts.
        reportingViewModel.membersIsRefreshing.value = true
        lazyMembersPagingItems.refresh()
    }
}
