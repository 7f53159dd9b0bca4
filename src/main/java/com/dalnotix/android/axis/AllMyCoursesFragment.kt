/*
 * Shows one category of the learner's courses, in progress or not started, chosen by a navigation
 * argument. onCreateView builds a ComposeView, then uses args.allCoursesType to pick one
 * refreshing flag and one paging flow from the activity-scoped LearningViewModel, and passes them
 * through AllCoursesScreenContent into ShowActiveCourses. Tapping a course opens its detail screen
 * for a result; the returned extras can mark a completed course as viewed or reload all three
 * course lists. Pull-to-refresh changes go back to the view model, tagged with the course type, so
 * it updates the matching flag.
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.dalnotix.android.axis.learning.ActiveCourses
import com.dalnotix.android.axis.learning.compose.ActiveCoursesAllContent
import com.dalnotix.android.axis.learning.compose.getCourseDetailIntent
import com.dalnotix.android.axis.learning.compose.logActiveCourseSelection
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.withShadow
import theme.AppTheme

/******************************* AllMyCoursesFragment ************************************
 *
 * This fragment is responsible for displaying the list of all "My Courses" based on the
 * requested [AllCoursesType].
 *
 *******************************************************************************************/
class AllMyCoursesFragment : Fragment() {
    /**
     * Scoped to the host activity, so the refreshing flags, paging flows and completedCourseViewed
     * are shared with other screens in that activity and outlive this fragment's view.
     */
    private val learnerViewModel: LearningViewModel by activityViewModels()

    /**
     * Read lazily from the fragment arguments; allCoursesType decides which flag and flow the
     * screen uses and whether the list is drawn.
     */
    private val args: AllMyCoursesFragmentArgs by navArgs()

    /**
     * Screen title kept to one line, with an ellipsis when it does not fit the app bar.
     */
    @Composable
    fun AllCoursesTitle() {
        Text(
            text = stringResource(id = R.string.my_courses_tab),
            color = colorResource(id = R.color.neutral_900),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    /**
     * Shows the offline banner above the course list. refreshState is passed as a State and its
     * value is read here, so a change of the view model flag recomposes this content.
     */
    @Composable
    fun AllCoursesScreenContent(
        padding: PaddingValues,
        deviceConnected: Boolean,
        dueDateEnabled: Boolean,
        refreshState: State<Boolean>,
        lazyCoursesPagingItems: LazyPagingItems<ActiveCourses>,
    ) {
        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // App banner for when there is no internet connection
            DisplayNoInternetBannerContent(deviceConnected = deviceConnected)

            // The list is drawn only for these two types. The lambda passes along the type it is
            // given, so the view model can tell which list's refresh has started or stopped.
            if (args.allCoursesType == AllCoursesType.NotStartedActive ||
                args.allCoursesType == AllCoursesType.InProgressActive) {
                ShowActiveCourses(
                        dueDateEnabled = dueDateEnabled,
                        enabled = deviceConnected,
                        refreshState = refreshState.value,
                        lazyCoursesPagingItems = lazyCoursesPagingItems,
                        allCoursesType = args.allCoursesType,
                        onRefreshingChanged = { allCoursesType: AllCoursesType,
                                             isRefreshing: Boolean ->
                            learnerViewModel.onRefreshingChanged(
                                allCoursesType = allCoursesType,
                                newValue = isRefreshing
                            )
                        }
                )
            }
        }
    }

    /**
     * Collects all three view-model paging flows, not only the one on screen, so that the result
     * callback can reload every list. The list actually shown comes from lazyCoursesPagingItems,
     * supplied by onCreateView.
     */
    @Composable
    private fun ShowActiveCourses(
        dueDateEnabled: Boolean,
        enabled: Boolean,
        refreshState: Boolean,
        lazyCoursesPagingItems: LazyPagingItems<ActiveCourses>,
        allCoursesType: AllCoursesType,
        onRefreshingChanged: (AllCoursesType, Boolean) -> Unit
    ) {
        val context = LocalContext.current
        val lazyActivePagingItems =  learnerViewModel.myActiveCoursesSummary.collectAsLazyPagingItems()
        val lazyNotStartedPagingItems =  learnerViewModel.myNotStartedCourses.collectAsLazyPagingItems()
        val lazyCompletedPagingItems =  learnerViewModel.myCompletedCourses.collectAsLazyPagingItems()
        // Remembered across recompositions. The callback acts only on RESULT_OK, and it tests only
        // whether each extra is present, not its value. Both checks can apply to one result.
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if(result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                // Detect completed course selection
                if (intent!= null && intent.hasExtra("COMPLETED_COURSE_SELECTED")) {
                    // Set Completed Course Viewed flag to true
                    learnerViewModel.completedCourseViewed = true
                }
                // Detect refresh request
                if(intent!= null && intent.hasExtra("REFRESH_COURSES")) {
                    // Refresh Lists
                    lazyActivePagingItems.refresh()
                    // The completed list is reloaded here as well, even though this screen does
                    // not show it, so all course lists stay consistent after the detail screen
                    // reports a change.
                    lazyCompletedPagingItems.refresh()
                    lazyNotStartedPagingItems.refresh()
                }
            }
        }
        // The list receives the items for the selected type, even though the parameter is named
        // for active courses. A click logs the selection and then starts the detail activity
        // through the launcher, so its result returns to the callback above.
        ActiveCoursesAllContent(
                refreshState = refreshState,
                enabled = enabled,
                dueDateEnabled = dueDateEnabled,
                lazyActivePagingItems = lazyCoursesPagingItems,
                onActiveCourseClick = {
                    logActiveCourseSelection(context, it)
                    launcher.launch(
                        getCourseDetailIntent(context, it.course, false)
                    )
                },
                setRefreshState = { isRefreshing ->
                    // Signal the [LearningViewModel] that the pull to refresh has started or stopped
                    onRefreshingChanged(allCoursesType, isRefreshing)
                })
    }

    /**
     * Opt-in is required because Material3 marks TopAppBar as experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is built entirely in Compose; the inflater and container are not used.
        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view's LifecycleOwner is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {
                // The connection state is collected with the lifecycle, so collection stops while
                // the view is below STARTED. It drives both the offline banner and the list's
                // enabled flag.
                val networkMonitor = DalnotixApplication.get(context).networkMonitor
                val deviceConnected by rememberConnectivityAppState(networkMonitor).isOnline.collectAsStateWithLifecycle()

                // Refresh State and Courses Paging Items
                val refreshState: State<Boolean>
                val lazyCoursesPagingItems: LazyPagingItems<ActiveCourses>
                // Both vals are declared without initial values, so every branch must assign both.
                // Adding a value to AllCoursesType therefore needs a new branch here, or the code
                // will not compile.
                when(args.allCoursesType) {
                    AllCoursesType.InProgressActive -> {
                        refreshState = learnerViewModel.activeIsRefreshing.collectAsState()
                        lazyCoursesPagingItems = learnerViewModel.myActiveCoursesSummary.collectAsLazyPagingItems()
                    }
                    AllCoursesType.NotStartedActive -> {
                        refreshState = learnerViewModel.notStartedIsRefreshing.collectAsState()
                        lazyCoursesPagingItems = learnerViewModel.myNotStartedCourses.collectAsLazyPagingItems()
                    }
                }
                // Fetch Due Dates Support Value
                val dueDateEnabled by learnerViewModel.dueDatesEnabled.observeAsState(initial = true)

                AppTheme {
                    Scaffold (
                        topBar = {
                            TopAppBar(
                                modifier = Modifier.withShadow(),
                                title = {
                                    AllCoursesTitle()
                                },
                                navigationIcon = {
                                    IconButton(
                                        onClick = { findNavController().navigateUp() }
                                    ) {
                                    }
                                },
                                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
                            )
                        }
                    )
                    { padding ->
                        AllCoursesScreenContent(
                            padding = padding,
                            deviceConnected = deviceConnected,
                            dueDateEnabled = dueDateEnabled,
                            refreshState = refreshState,
                            lazyCoursesPagingItems = lazyCoursesPagingItems
                        )
                    }
                }
            }
        }
    }
}
