/*
 * Shows a Compose search screen for the teams of the course passed in the navigation arguments,
 * and opens a chosen team's reporting screens. Typed queries go to a ReportingCourseViewModel that
 * is shared across a navigation graph. That view model also feeds the result list and raises the
 * two selection events observed here. Each event combines the chosen team item with the course id
 * and name from the arguments to build the arguments for the next destination.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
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
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.repository.ReportingCourseRepository
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayCoursesTeamSearchResults
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.android.axis.learning.viewmodel.ReportingCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.ReportingCourseViewModelProviderFactory
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import theme.AppTheme

/**
 * Searches the teams of a course and opens their reporting screens.
 */
class CourseSearchFragment : Fragment() {

    /**
     * Its courseDetails supplies the authored course id and name, used both to build the view
     * model and in every outgoing navigation.
     */
    val args: CourseSearchFragmentArgs by navArgs()
    /**
     * Scoped to the R.id.reporting_course_details_fragment graph rather than to this fragment, so
     * other destinations in that graph share this instance and its search state; the factory block
     * runs only when no instance exists yet.
     */
    val reportingCourseViewModel: ReportingCourseViewModel by navGraphViewModels(
        R.id.reporting_course_details_fragment
    ) {
        // Requires course_details_nav_graph_id to be on the back stack, since getBackStackEntry
        // throws otherwise, and requireContext means first access must come while attached; the
        // service locator's COURSE_FIELD_REPORTING entry must be a ReportingCourseRepository or
        // the cast fails.
        ReportingCourseViewModelProviderFactory(
            findNavController().getBackStackEntry(R.id.course_details_nav_graph_id),
            args.courseDetails.authoredCourseId,
            OrgFeaturesLiveData.get(requireContext()),
            ServiceLocator.instance(requireContext())
                .getRepository(DalnotixRepository.Type.COURSE_FIELD_REPORTING) as ReportingCourseRepository, Bundle()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // on window detach, which fits views kept by fragments on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // One online flag is passed to the banner, the search field and the results, so
                // all three react to the same connectivity value.
                val connectivityAppState = rememberConnectivityAppState(
                    networkMonitor = DalnotixApplication.getInstance(context).networkMonitor
                )
                // Collection pauses while the view lifecycle is below STARTED and resumes with the
                // latest value.
                val deviceConnected by connectivityAppState.isOnline().collectAsStateWithLifecycle()
                AppTheme {
                    Scaffold(
                        containerColor = colorResource(id = R.color.white)
                    ) { scaffoldPadding ->
                        Column(
                            modifier = Modifier.padding(scaffoldPadding),
                            verticalArrangement = Arrangement.Top
                        ) {
                            DisplayNoInternetBannerContent(deviceConnected = deviceConnected)
                            DisplaySearchView(
                                searchFieldEnabled = true,
                                deviceConnected = deviceConnected,
                                searchHint = R.string.search_hint_teams,
                                searchViewData = object : SearchViewInterface {
                                    override fun setSearchQuery(query: String) {
                                        // Every query change is forwarded as typed; the filtering
                                        // itself happens in the view model.
                                        reportingCourseViewModel.setTeamSearchQuery(query)
                                    }
                                },
                                backButtonClick = {
                                    handleBackButtonClick()
                                })
                            DisplayCoursesTeamSearchResults(
                                reportingCourseViewModel,
                                deviceConnected
                            )
                        }
                    }
                }
            }

        }
    }

    override fun onDestroyView() {
        // The view model outlives this view, so without this reset a later visit would open with
        // the previous query still applied.
        reportingCourseViewModel.setTeamSearchQuery("")
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner so the observers go away with the view and are registered
        // again only when it is recreated, avoiding duplicates after back-stack round trips.
        reportingCourseViewModel.handleTeamSelectedEvent.observe(
            viewLifecycleOwner,
            EventObserver { teamSearchItem ->
                val teamName = teamSearchItem.teamName
                val teamId = teamSearchItem.teamId
                val courseId = args.courseDetails.authoredCourseId
                val courseName = args.courseDetails.courseName
                // For example, selecting a team with id t1 and name A, in course c9 named B,
                // yields AssignedCourseNavigationData(t1, A, c9, B) together with the false flag.
                findNavController().navigate(
                    CourseSearchFragmentDirections.actionCoursesSearchFragmentToReportingAssignedCoursesFragment(
                        AssignedCourseNavigationData(
                            teamId = teamId,
                            teamName = teamName,
                            authoredCourseId = courseId,
                            authoredCourseName = courseName
                        ), false
                    )
                )
            }
        )

        // Same pattern as the team event, but the team and the course are passed as separate
        // TeamDetails and CourseDetails arguments to the due dates screen.
        reportingCourseViewModel.handlePostDueSelectedEvent.observe(
            viewLifecycleOwner,
            EventObserver { teamSearchItem ->
                findNavController().navigate(
                    CourseSearchFragmentDirections.actionCoursesSearchFragmentToReportingDueDatesForTeamCourseFragment(
                        TeamDetails(
                            teamId = teamSearchItem.teamId,
                            teamName = teamSearchItem.teamName
                        ),
                        CourseDetails(
                            authoredCourseId = args.courseDetails.authoredCourseId,
                            courseName = args.courseDetails.courseName
                        )
                    )
                )
            }
        )
    }


    /**
     * handle back button click
     */
    private fun handleBackButtonClick() {
        // Returns to whichever destination opened this search.
        findNavController().popBackStack()
    }
}
