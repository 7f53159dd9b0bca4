package com.dalnotix.android.axis.learning.reporting

import androidx.compose.runtime.Composable
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.axis.learning.compose.DisplayTeamsListItem
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoResultsView
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel

/** This method controls what message to show to the user based on the search query and list state */
@Composable
fun DisplaySearchResults(
  fieldReportingViewModel: FieldReportingViewModel,
  learningViewModel: LearningViewModel,
  enabled: Boolean,
) {
  val teamItems = fieldReportingViewModel.reportingTeams.collectAsLazyPagingItems()

  // The branches are checked in order, and the first match decides what is shown: a loading view,
  // nothing, a no-results view, or the list.
  val state = teamItems.i().b()

  // The loading view appears only while online and with a non-blank query; a null or blank query
  // shows nothing.
  if (state is LoadState.Loading && learningViewModel.internetConnection.value == true) {
    if (fieldReportingViewModel.fieldReportTeamQuery.value?.isBlank() == false) {
      DisplayLoadingView()
    }
  } else if (teamItems.i().a() is LoadState.Loading) {
    // Nothing is shown while this load is running
  } else if (teamItems.i().a() is LoadState.Error) {
    // Nothing is shown when this load has failed
  } else if (teamItems.g() == 0) {
    // An empty result is reported only for a non-blank query, so an empty search field never shows
    // "no results".
    if (fieldReportingViewModel.fieldReportTeamQuery.value?.isBlank() == false) {
      DisplayNoResultsView()
    }
  } else {
    // The enabled flag is passed through as filterSelectionChanged.
    DisplayTeamsListItem(
      teamItems = teamItems,
      filterSelectionChanged = enabled,
      fieldReportingViewModel = fieldReportingViewModel,
      learningViewModel = learningViewModel,
    )
  }
}
