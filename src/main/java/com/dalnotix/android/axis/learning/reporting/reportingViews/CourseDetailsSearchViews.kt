/*
 * Picks the view for a paged course-team search: a loading view on a first load while online, the
 * result cards, or a no-results view. Every branch draws nothing when the report query is null or
 * blank.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.axis.learning.viewmodel.ReportingCourseViewModel

@Composable
fun DisplayCoursesTeamSearchResults(reportingViewModel: ReportingCourseViewModel, enabled: Boolean) {
    val courseTeamLazyPagingItems =
        reportingViewModel.reportingCourseTeams.collectAsLazyPagingItems()

    when {
        // Branches are tried in order, so a refresh while the connection value is false or null
        // falls through to the append and item-count checks.
        courseTeamLazyPagingItems.loadState.refresh is LoadState.Loading &&
            reportingViewModel.internetConnection.value == true -> {
            if (!reportingViewModel.fieldReportCourseQuery.value.isNullOrBlank()) {
                DisplayLoadingView()
            }
        }
        // While another page is loading or has failed, the results already loaded stay shown.
        courseTeamLazyPagingItems.loadState.append is LoadState.Loading ||
            courseTeamLazyPagingItems.loadState.append is LoadState.Error -> {
            if (!reportingViewModel.fieldReportCourseQuery.value.isNullOrBlank()) {
                DisplayCoursesTeamCards(reportingViewModel, courseTeamLazyPagingItems, enabled)
            }
        }
        // An empty list reaching this check is shown as no results, even while a refresh runs
        // offline.
        courseTeamLazyPagingItems.itemCount == 0 -> {
            if (!reportingViewModel.fieldReportCourseQuery.value.isNullOrBlank()) {
                DisplayNoResultsView()
            }
        }
        else -> {
            if (!reportingViewModel.fieldReportCourseQuery.value.isNullOrBlank()) {
                DisplayCoursesTeamCards(reportingViewModel, courseTeamLazyPagingItems, enabled)
            }

        }
    }
}
