/*
 * Hosts a Compose search screen inside a view-binding layout, with a search bar above a paged list
 * of matching courses. Query text flows into the activity-scoped FieldReportingViewModel, and
 * DisplayCoursesSearchResults collects that view model's paged courses to choose between a
 * spinner, a no-results view or the list. Clicks in the list go back into the same view model,
 * which raises one-shot events that the fragment observes in onViewCreated and turns into
 * navigation. Because the view models outlive this fragment, onDestroyView resets the query.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.FieldReportCourseDetails
import app.databinding.FragmentReportingCoursesSearchBinding
import androidx.navigation.fragment.findNavController
import theme.AppTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.axis.learning.compose.DisplayCoursesListItem
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoResultsView
import androidx.paging.LoadState

/**
 * Displays a SearchView with course names
 * that match the query.
 * Selecting a course name brings the user to that course's details.
 */
class ReportingCoursesSearchFragment : Fragment() {
    /**
     * Holds the binding only from onCreateView to onDestroyView, so the view is not kept after it
     * is destroyed.
     */
    private var _binding: FragmentReportingCoursesSearchBinding? = null
    /**
     * Throws if read outside that window, because _binding is null there.
     */
    private val binding: FragmentReportingCoursesSearchBinding get() = _binding!!
    /**
     * Scoped to the activity, so the query and the events are shared with other fragments of the
     * same activity.
     */
    internal val viewModel: FieldReportingViewModel by activityViewModels()
    private val learningViewModel: LearningViewModel by activityViewModels()

    private fun handleBackButtonClick() {
        findNavController().navigateUp()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentReportingCoursesSearchBinding.inflate(inflater, container, false)

        // The !! fails at once if the inflated layout has no search_courses ComposeView.
        val composeView = binding.root.findViewById<ComposeView>(R.id.search_courses)!!
            .apply {
                // Ties disposal of the composition to the fragment's view lifecycle, which ends at
                // onDestroyView, not at the fragment's own destruction.
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
                setContent {
                    val connectivityAppState =
                        rememberConnectivityAppState(DalnotixApplication.from(context).networkMonitor)
                    // Recomposes whenever the network monitor's online flag changes; the value
                    // enables both the search bar and the results list.
                    val deviceConnected by connectivityAppState.isOnline.collectAsStateWithLifecycle()
                    AppTheme {
                        Scaffold(
                            containerColor = colorResource(R.color.white),
                        ) { padding ->
                            Column(
                                modifier = Modifier.padding(padding),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Search bar
                                DisplaySearchView(
                                    searchFieldEnabled = true,
                                    deviceConnected,
                                    null,
                                    object : SearchViewInterface {
                                        // Sends each query the search bar reports to the shared
                                        // view model; the results below are read from that view
                                        // model, not from this callback.
                                        override fun setSearchQuery(query: String) {
                                            viewModel.setCourseSearchQuery(query)
                                        }

                                    },
                                    {},
                                    R.string.search_hint_courses,
                                    { handleBackButtonClick() }
                                )
                                // Search results
                                DisplayCoursesSearchResults(
                                    deviceConnected,
                                    viewModel,
                                    learningViewModel
                                )
                            }
                        }
                    }
                }
            }
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        // The view model is activity-scoped, so without this reset a stale query would still be
        // set when this screen or another one reads it next.
        viewModel.setCourseSearchQuery("")
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Handle course selection event
        viewModel.handleCourseSelectedEvent.observe(viewLifecycleOwner, EventObserver {
            // Passes only the selected course's authoredCourseId and courseName to the details
            // screen.
            findNavController().navigate(
                ReportingCoursesSearchFragmentDirections.actionReportingCourseSearchFragmentToReportingCourseDetailsFragment(
                    FieldReportCourseDetails(authoredCourseId = it.authoredCourseId, courseName = it.courseName)
                )
            )
        })

        // Handle course due date click event
        viewModel.handleCourseDueDateClickEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                findNavController().navigate(
                    ReportingCoursesSearchFragmentDirections.actionCourseSearchToCourseDueDatesFragment(
                        it
                    )
                )
            })
    }
}

/**
 * Picks one view from the paging load states and the item count; the when takes the first matching
 * branch, so the order of the conditions matters.
 */
@Composable
fun DisplayCoursesSearchResults(
    enabled: Boolean,
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel
) {
    val coursesSearchResults =
        fieldReportingViewModel.reportingCourses.collectAsLazyPagingItems()
    // Starts as true until the LiveData emits, so due dates show by default.
    val dueDatesEnabled by fieldReportingViewModel.dueDatesEnabled.observeAsState(true)
    // Only the refresh state decides the spinner; append states are checked separately below.
    val loadState = coursesSearchResults.loadState.refresh
    when {
        // Needs both a refresh in progress and internetConnection exactly true; a null connection
        // value falls through to the later branches.
        loadState is LoadState.Loading && learningViewModel.internetConnection.value == true -> {
            // With a blank query a refresh shows nothing rather than a spinner.
            if (!fieldReportingViewModel.fieldReportCourseQuery.value.isNullOrBlank())
            DisplayLoadingView()
        }
        // An append still loading or failing while nothing has loaded leaves the area empty
        // instead of showing no results.
        coursesSearchResults.loadState.append is LoadState.Loading && coursesSearchResults.itemCount == 0 -> {}

        coursesSearchResults.loadState.append is LoadState.Error && coursesSearchResults.itemCount == 0 -> {}

        // For example, zero items with query "abc" shows the no-results view, but zero items with
        // a blank query shows nothing.
        coursesSearchResults.itemCount == 0 -> {
            if (!fieldReportingViewModel.fieldReportCourseQuery.value.isNullOrBlank()) DisplayNoResultsView()
        }
        else -> {
            // The card callbacks call the view model, whose events the fragment turns into
            // navigation.
            DisplayCoursesListItem(
                lazyPagingItems = coursesSearchResults,
                dueDateEnabled = dueDatesEnabled ?: true,
                enabled = enabled,
                onCourseSelected = {
                                   fieldReportingViewModel.onCourseSelected(it)
                },
                onDueDatesClick = {
                    fieldReportingViewModel.onCoursesDueDateCardSelected(it)
                }
            )
        }
    }
}
