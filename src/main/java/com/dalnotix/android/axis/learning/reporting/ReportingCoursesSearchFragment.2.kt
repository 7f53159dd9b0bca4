package com.dalnotix.android.axis.learning.reporting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.axis.learning.compose.DisplayCoursesListItem
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoResultsView
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import f6.o0_2

@Composable
fun DisplayCoursesSearchResults(
    enabled: Boolean,
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel
) {
    val coursesSearchResults =
        fieldReportingViewModel.reportingCourses.collectAsLazyPagingItems()
    // Defaults to true until the LiveData first emits, so due-date cards show from the first
    // frame.
    val dueDatesEnabled by fieldReportingViewModel.dueDatesEnabled.observeAsState(true)
    val loadState = coursesSearchResults.loadState.b()
    // The first matching branch wins, so the list renders only after every load-state check fails.
    when {
        // A null connection value fails this test and falls through to the later branches.
        loadState is o0_2.b_2 && learningViewModel.internetConnection.value == true -> {
            // With a null or blank query, nothing is drawn even while loading.
            if (!fieldReportingViewModel.fieldReportCourseQuery.value.isNullOrBlank())
            DisplayLoadingView()
        }
        coursesSearchResults.loadState.a() is o0_2.b_2 -> {}

        coursesSearchResults.loadState.a() is o0_2.a_2 -> {}

        // An empty result with a blank query draws nothing. The no-results view appears only for a
        // typed query.
        coursesSearchResults.itemCount == 0 -> {
            if (!fieldReportingViewModel.fieldReportCourseQuery.value.isNullOrBlank()) DisplayNoResultsView()
        }
        else -> {
            DisplayCoursesListItem(
                courses = coursesSearchResults,
                dueDatesEnabled = dueDatesEnabled,
                addCardPadding = enabled,
                onCourseSelected = {
                                   fieldReportingViewModel.onCourseSelected(it)
                },
                onDueDateCardSelected = {
                    fieldReportingViewModel.onCoursesDueDateCardSelected(it)
                }
            )
        }
    }
}
