package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.paging.compose.LazyPagingItems

import com.dalnotix.android.axis.learning.reporting.ReportingViewModel

/**
 * Refresh the lazyCoursesPagingItems. It sets the coursesIsRefreshing flag to true and then calls
 * refresh().
 */
internal class RefreshCoursesAction(
    private val reportingViewModel: ReportingViewModel,
    private val lazyCoursesPagingItems: LazyPagingItems<*>
) : () -> Unit {
    override fun invoke() {
        // The flag is set before refresh() so the refreshing state is already true when the reload
        // starts.
        reportingViewModel.coursesIsRefreshing.value = true
        lazyCoursesPagingItems.refresh()
    }
}
