/*
 * Renders a team's paged course or member search results by collecting the view model's paging
 * flow and choosing one view from its load state. The branches are checked in order and the first
 * match wins: refresh loading, prepend loading or error, empty list, then the list card.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.axis.learning.reporting.ReportingViewModel

@Composable
fun DisplayCoursesSearchResults(reportingViewModel: ReportingViewModel, dueDateEnabled: Boolean, enabled :Boolean){
    val coursesItems = reportingViewModel.reportingTeamCourses.collectAsLazyPagingItems()

    when{
        // The spinner shows only when the connection value is exactly true and the query is
        // non-blank. With a blank or null query this branch still matches, so nothing renders.
        coursesItems.loadState.refresh is LoadState.Loading  && reportingViewModel.internetConnection.value  == true ->{
            if(reportingViewModel.coursesSearchQuery.value?.isNotBlank() == true)
                DisplayLoadingView()
        }
        coursesItems.loadState.prepend is LoadState.Loading -> Unit

        coursesItems.loadState.prepend is LoadState.Error -> Unit

        // An empty list with a blank or null query shows nothing, not the no-results view.
        coursesItems.itemCount == 0 ->{
            if(reportingViewModel.coursesSearchQuery.value?.isNotBlank() == true)
                DisplayNoResultsView ()
        }

        else -> {
            DisplayCoursesListCard(reportingViewModel,dueDateEnabled,enabled)
        }
    }
}


@Composable
fun DisplayMembersSearchResults(reportingViewModel: ReportingViewModel, isUserManager: Boolean, dueDateEnabled: Boolean, enabled :Boolean) {
    val membersItems = reportingViewModel.reportingTeamMembers.collectAsLazyPagingItems()
    when{
        // The branch order and conditions match the courses view, but this one checks the members
        // query.
        membersItems.loadState.refresh is LoadState.Loading  && reportingViewModel.internetConnection.value == true ->{
            if(reportingViewModel.membersSearchQuery.value?.isNotBlank() == true)
                DisplayLoadingView()
        }
        membersItems.loadState.prepend is LoadState.Loading -> Unit

        membersItems.loadState.prepend is LoadState.Error -> Unit

        membersItems.itemCount == 0 ->{
            if(reportingViewModel.membersSearchQuery.value?.isNotBlank() == true)
                DisplayNoResultsView ()
        }

        else -> {
            DisplayMembersListCard(reportingViewModel,isUserManager,dueDateEnabled,enabled)
        }
    }
}
