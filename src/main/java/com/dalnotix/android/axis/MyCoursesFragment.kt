/*
 * Shows the current user's course lists as a Compose screen hosted in a Fragment, backed by the
 * activity-scoped LearningViewModel. The composed content observes the model's filter state,
 * past-due banner state and due-dates flag, plus connectivity and three paged course flows, and
 * hands them to the list and toggle composables. A result launcher built from the three paged
 * lists marks a completed course as viewed or refreshes every list when a launched activity
 * returns OK. onResume asks the model for the past-due total and onPause hides the banner, so the
 * banner's life follows this screen's visibility.
 */
package com.dalnotix.android.axis

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.MyCoursesEvents
import com.dalnotix.android.axis.learning.ActiveCourses
import com.dalnotix.android.axis.learning.CompletedCourses
import com.dalnotix.android.axis.learning.DisplayMyCoursesToggleButtons
import com.dalnotix.android.axis.learning.MyCoursesFilterState
import com.dalnotix.android.axis.learning.compose.DisplayMyCoursesData
import com.dalnotix.android.axis.learning.reporting.PastDueWithCount
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import theme.AppTheme

const val PAST_DUE_BANNER_HIDING_ITEM_LIMIT = 4

/**
 * Displays the current user's active, completed and not started courses.
 */
class MyCoursesFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so the same model instance is shared with other fragments of
     * that activity and outlives this fragment's view.
     */
    private val model by activityViewModels<LearningViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the view tree's lifecycle owner, so the content is
        // torn down with the fragment's view rather than only on detach.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            // Active is shown until the LiveData delivers its first value.
            val filterState by model.myCoursesFilterState.observeAsState(initial = MyCoursesFilterState.Active)
            val networkMonitor = DalnotixApplication.from(context).networkMonitor
            val connectivityState = networkMonitor.rememberConnectivityAppState()
            // No initial value is passed, so the flow returned here must be a StateFlow; its
            // current value is used at first and collection only runs while the lifecycle is at
            // least STARTED.
            val isOnline by connectivityState.isOnline().collectAsStateWithLifecycle()

            AppTheme {
                Scaffold {
                    Column(
                        modifier = Modifier.padding(it),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        val lazyActivePagingItems =
                            model.myActiveCoursesSummary.collectAsLazyPagingItems()
                        // The not-started list is collected here so the result launcher can
                        // refresh it together with the other two lists.
                        val lazyNotStartedPagingItems = model.myNotStartedCourses.collectAsLazyPagingItems()
                        val lazyCompletedPagingItems = model.myCompletedCourses.collectAsLazyPagingItems()

                        // The banner starts hidden until the model emits a past-due state.
                        val pastDueState by model.pastDueState.observeAsState(initial = PastDueWithCount.Hide)

                        val managedActivityResultLauncher = managedActivityResultLauncher(
                            lazyActivePagingItems, lazyCompletedPagingItems, lazyNotStartedPagingItems
                        )

                        // Due dates are treated as enabled until the model emits otherwise.
                        val isDueDatesEnabled by model.dueDatesEnabled.observeAsState(initial = true)

                        DisplayNoInternetBannerContent(isOnline)                 // Displays No internet banner when there is no internet connection.

                        // itemSnapshotList holds only loaded items, so the toggle appears once
                        // either the active or the completed list has at least one item; with both
                        // empty or still on their first load it stays hidden, and not-started
                        // items are not counted.
                        if (lazyActivePagingItems.itemSnapshotList.size > 0 || lazyCompletedPagingItems.itemSnapshotList.size > 0) {
                            // Read here in composable scope because the click lambda below is not
                            // composable and cannot read LocalContext.
                            val toggleButtonsContext = LocalContext.current

                            DisplayMyCoursesToggleButtons(filterState) { index ->
                                model.maybeStoreMyCoursesFilterState(MyCoursesFilterState.values()[index])
                                // Assumes the application context is a DalnotixApplication; any
                                // other type makes this cast throw.
                                toggleButtonsContext.applicationContext.let { it as DalnotixApplication }
                                    .logAnalyticsEvent(
                                        EventTypes.MY_COURSES_EVENTS,
                                        MyCoursesEvents.MY_COURSES_SEGMENT_CHANGED.lookupKey,
                                        MyCoursesFilterState.values()[index].type
                                    )
                            }
                        }

                        // Interaction is enabled only while online, and the view-all callback
                        // routes back into this fragment's navigation.
                        DisplayMyCoursesData(
                            model = model,
                            lazyActivePagingItems = lazyActivePagingItems,
                            lazyCompletedPagingItems = lazyCompletedPagingItems,
                            launcher = managedActivityResultLauncher,
                            dueDateEnabled = isDueDatesEnabled,
                            enabled = isOnline,
                            pastDueState = pastDueState,
                            onViewAllClick = { allCoursesType -> navigateToAllCourses(allCoursesType) },
                        )
                    }
                }
            }
        }
    }

    /**
     * Setting up result launcher to listen to the data that passed
     * as a result of some intent when Activity result is OK.
     */
    @Composable
    private fun managedActivityResultLauncher(
        lazyActivePagingItems: LazyPagingItems<ActiveCourses>,
        lazyCompletedPagingItems: LazyPagingItems<CompletedCourses>,
        lazyNotStartedPagingItems: LazyPagingItems<ActiveCourses>,
    ) = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {

            // Mark a completed course as viewed
            result.data?.let {
                // Only the presence of the extra is checked; its value is ignored.
                if (it.hasExtra("COMPLETED_COURSE_SELECTED")) {
                    model.completedCourseViewed = true
                }
            }

            // Refresh the course lists when requested.
            result.data?.let {
                // A refresh request reloads all three paged lists, including the not-started one
                // that is not passed to the list composable.
                if (it.hasExtra("REFRESH_COURSES")) {
                    lazyActivePagingItems.refresh()
                    lazyCompletedPagingItems.refresh()
                    lazyNotStartedPagingItems.refresh()
                }
            }
        }
    }

    /**
     * Navigates to the [AllMyCoursesFragment] screen based on the current state of courses
     * @param viewAllCoursesType is the current state of a course
     */
    private fun navigateToAllCourses(viewAllCoursesType: AllCoursesType) {
        // The selected course type travels as a navigation argument to the all-courses
        // destination.
        val action = LearningFragmentDirections
            .actionTrainingTabToAllMyCoursesFragment(viewAllCoursesType)
        findNavController().navigate(action)
    }

    override fun onResume() {
        super.onResume()
        // Fetched on every resume so the past-due count reflects changes made while the user was
        // away.
        model.fetchTotalPastDue()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the fetch in onResume: the banner is hidden while paused and its state is
        // fetched again on the next resume.
        model.hidePastDueBanner()
    }
}
