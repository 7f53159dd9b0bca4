/*
 * Shows a Compose member-search screen inside a view-binding fragment layout. Each query typed
 * into the search view is handed to the graph-scoped ReportingViewModel, and
 * DisplayMembersSearchResults is given that same model to render results. Connectivity, plus the
 * manager and due-date flags from the activity-scoped LearningViewModel, shape what is shown. The
 * back button navigates up, and tearing down the view clears the binding and sets the members
 * query to an empty string.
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import app.databinding.FragmentTeamMembersSearchBinding
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayMembersSearchResults
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import theme.AppTheme

class TeamMembersSearchFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws a
     * NullPointerException if used outside that window.
     */
    private var _binding: FragmentTeamMembersSearchBinding? = null
    private val binding get() = _binding!!
    /**
     * Supplies teamId, read lazily inside the view model factory on first access.
     */
    private val args: TeamMembersSearchFragmentArgs by navArgs()

    /**
     * Scoped to the team_details_nav_graph_id graph, so the search query and results are
     * shared with other screens in that graph and outlive this fragment's view. The factory runs
     * only on first access and asks for the team_details_nav_graph_id back stack entry, which
     * Navigation throws on if that graph is not on the back stack.
     */
    val reportingViewModel: ReportingViewModel by navGraphViewModels(R.id.team_details_nav_graph_id) {
        val orgFeaturesLiveData = OrgFeaturesLiveData.get(requireContext())
        val navBackStackEntry = findNavController().getBackStackEntry(R.id.team_details_nav_graph_id)
        val teamId = args.teamId
        // Built from the graph's back stack entry, the team id, org features, the reporting
        // repository and an empty Bundle; the as cast throws ClassCastException if the locator
        // returns another repository type.
        ReportingViewModelProviderFactory(
            navBackStackEntry,
            teamId,
            orgFeaturesLiveData,
            ServiceLocator.instance(requireContext())
                .getRepository(DalnotixRepository.Type.REPORTING) as ReportingRepository,
            Bundle(),

            )
    }

    /**
     * Activity-scoped, so the flags observed below come from the same instance other fragments in
     * the activity see.
     */
    internal val learnerViewModel: LearningViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentTeamMembersSearchBinding.inflate(inflater, container, false)

        // The !! throws if the inflated layout has no view with the search_members id.
        binding.root.findViewById<ComposeView>(R.id.search_members)!!.apply {
            // Ties disposal of the composition to the view tree's lifecycle, so it ends with the
            // fragment's view rather than with the fragment.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {

                val networkMonitor =
                    DalnotixApplication.get(context).getNetworkMonitor()
                // Collected only while the lifecycle is at least STARTED, and feeds the banner,
                // the search view and the results.
                val deviceConnected by rememberConnectivityAppState(networkMonitor).isOnline.collectAsStateWithLifecycle()

                // Until each LiveData has a value, the screen treats the user as not a manager and
                // due dates as enabled.
                val isUserManager by learnerViewModel.isCurrentUserManagerReporting.observeAsState(false)
                val dueDateEnabled by learnerViewModel.dueDatesEnabled.observeAsState(true)

                AppTheme {
                    Scaffold(
                        containerColor = colorResource(R.color.white)
                    ) { paddingValues ->
                        Column(Modifier.padding(paddingValues)) {
                            DisplayNoInternetBannerContent(deviceConnected)
                            DisplaySearchView(
                                true,
                                deviceConnected = deviceConnected,
                                searchHint = R.string.search_hint_members,
                                backButtonClick = (::handleBackButtonClick),
                                searchViewData = object : SearchViewInterface {
                                    // Called with each query from the search view and forwarded
                                    // unchanged to the shared model.
                                    override fun setSearchQuery(query: String) {
                                        reportingViewModel.setMembersSearchQuery(query)
                                    }
                                }
                            )
                            // Gets the view model itself rather than a result list, so it reads
                            // whatever state the query setter produced.
                            DisplayMembersSearchResults(reportingViewModel, isUserManager, dueDateEnabled, deviceConnected)
                        }
                    }
                }

            }

        }

        return binding.root
    }

    /**
     * Navigates up when the back button of the search view is clicked.
     */
    internal fun handleBackButtonClick() {
        findNavController().navigateUp()
    }

    override fun onDestroyView() {
        // reset search query
        _binding = null
        // The graph-scoped model outlives this view, so without this the last query would carry
        // over to the next time the screen's view is created.
        reportingViewModel.setMembersSearchQuery("")
        super.onDestroyView()
    }
}
