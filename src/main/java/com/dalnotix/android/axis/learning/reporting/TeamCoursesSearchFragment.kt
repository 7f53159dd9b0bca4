/*
 * Shows a course search screen for one team's reporting data, as Compose content hosted inside a
 * view-binding layout. The fragment shares a ReportingViewModel with the other screens of the
 * reporting team details graph. Typed queries go into that view model, and
 * DisplayCoursesSearchResults renders results from the same instance. Picking a course fires one
 * of two events, and the fragment navigates to the assigned courses report with a flag set to true
 * only for the past-due event. Destroying the view clears the query in the shared view model.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.AssignedCourseNavigationData
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayCoursesSearchResults
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.FieldReportTeamCourseDetails
import app.databinding.TeamCoursesSearchBinding
import theme.AppTheme

class TeamCoursesSearchFragment : Fragment() {

    /**
     * Only args.teamId is read here, and only inside the view model factory below, so it matters
     * only when that factory actually runs.
     */
    private val args: TeamCoursesSearchFragmentArgs by navArgs()

    /* This instance of ReportingViewModel is scoped to the reporting team details
     * navigation graph, so it is shared by the fragments within it. */
    val reportingViewModel by navGraphViewModels<ReportingViewModel>(
        R.id.reporting_team_details_fragment
    ) {
        // The factory lambda runs only when the graph scope has no ReportingViewModel yet;
        // otherwise the existing instance is returned and these arguments are not used. The
        // repository cast throws ClassCastException if the locator returns some other type.
        val orgFeaturesLiveData = OrgFeaturesLiveData.get(requireContext())
        ReportingViewModelProviderFactory(
            findNavController().getBackStackEntry(R.id.team_details_nav_graph_id),
            args.teamId,
            orgFeaturesLiveData,
            ServiceLocator.instance(requireContext()).getRepository(
                DalnotixRepository.Type.REPORTING
            ) as ReportingRepository,
            Bundle()
        )
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so reading binding outside that window
     * throws a NullPointerException.
     */
    private var _binding: TeamCoursesSearchBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * Pops this screen off the back stack, returning to whatever destination opened the search.
     */
    private fun handleBackButtonClick() {
        findNavController().popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        _binding = TeamCoursesSearchBinding.inflate(inflater, container, false)
        val view = binding.root
        // The !! throws if the inflated layout has no ComposeView with the id search_courses.
        binding.root.findViewById<ComposeView>(R.id.search_courses)!!.apply {
            // Disposes the composition with the fragment's view lifecycle, not the window, so it
            // is torn down in onDestroyView even while the fragment stays on the back stack.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // Defaults to true, so due dates are shown until the LiveData emits its first
                // value.
                val dueDatesEnabled by reportingViewModel.dueDatesEnabled.observeAsState(initial = true)
                val networkMonitor = DalnotixApplication.from(context).networkMonitor
                // Collection pauses while the lifecycle is below STARTED, and the value feeds the
                // banner, the search view and the results.
                val deviceConnected by rememberConnectivityAppState(
                    networkMonitor
                ).isOnline.collectAsStateWithLifecycle()
                AppTheme {
                    Scaffold(
                        containerColor = colorResource(R.color.white)
                    ) { padding ->
                        Column(modifier = Modifier.padding(padding)) {
                            DisplayNoInternetBannerContent(deviceConnected)
                            DisplaySearchView(
                                true,
                                deviceConnected,
                                searchViewData = object : SearchViewInterface {
                                    // Every query change is pushed straight into the shared view
                                    // model, which the results composable reads.
                                    override fun setSearchQuery(query: String) {
                                        reportingViewModel.setCoursesSearchQuery(query)
                                    }
                                },
                                searchHint = R.string.search_hint_courses,
                                backButtonClick = { handleBackButtonClick() }
                            )
                            DisplayCoursesSearchResults(
                                reportingViewModel,
                                dueDatesEnabled,
                                deviceConnected
                            )
                        }
                    }
                }
            }
        }
        return view
    }

    override fun onDestroyView() {
        // Cleared before super so the binding never outlives the view it was inflated for.
        _binding = null

        // Reset the search query
        reportingViewModel.setCoursesSearchQuery("")
        super.onDestroyView()
    }

    /**
     * Both observers use viewLifecycleOwner, so they are removed with the view and added again
     * when the view is recreated, which avoids duplicate navigations.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Navigate to the assigned course report for the selected course
        reportingViewModel.handleCourseSelectedEvent.observe(
            viewLifecycleOwner,
            EventObserver { course: FieldReportTeamCourseDetails ->
                findNavController().navigate(
                    TeamCoursesSearchFragmentDirections
                        .actionTeamCoursesSearchFragmentToReportingAssignedCoursesFragment(
                            AssignedCourseNavigationData(
                                teamId = reportingViewModel.selectedTeam.value!!.teamId,
                                teamName = reportingViewModel.selectedTeam.value!!.name,
                                authoredCourseId = course.authoredCourseId,
                                authoredCourseName = course.courseName
                            ),
                            false
                        )
                )
            }
        )

        // Identical to the course-selected handler except that it passes true as the past-due
        // flag; both handlers throw if selectedTeam has no value when an event arrives.
        reportingViewModel.handlePastDueCourseSelectedEvent.observe(
            viewLifecycleOwner,
            EventObserver { course: FieldReportTeamCourseDetails ->
                findNavController().navigate(
                    TeamCoursesSearchFragmentDirections
                        .actionTeamCoursesSearchFragmentToReportingAssignedCoursesFragment(
                            AssignedCourseNavigationData(
                                teamId = reportingViewModel.selectedTeam.value!!.teamId,
                                teamName = reportingViewModel.selectedTeam.value!!.name,
                                authoredCourseId = course.authoredCourseId,
                                authoredCourseName = course.courseName
                            ),
                            true
                        )
                )
            }
        )
    }
}
