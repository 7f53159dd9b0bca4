/*
 * Hosts a Compose team search screen inside a view-based fragment and sends the picked team to a
 * details or due-dates screen. Each typed query goes to the activity-scoped
 * FieldReportingViewModel, and DisplaySearchResults reads its paged reportingTeams to choose
 * between a loading view, a no-results view, nothing, or the team list. Taps in the list come back
 * as view model events that onViewCreated observes and turns into navigation. Both view models are
 * shared with the hosting activity, which is why onDestroyView clears the query.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBannerContent
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.utils.EventObserver
import app.databinding.ReportingTeamsSearchBinding
import theme.AppTheme
import androidx.compose.runtime.Composable
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.axis.learning.compose.DisplayTeamsListItem
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoResultsView

//Search the teams on this screen. Send the selected team to the team details or team due dates fragment
class ReportingTeamsSearchFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView; the binding getter throws a
     * NullPointerException outside that window.
     */
    private var _binding: ReportingTeamsSearchBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the query, paged teams and click events are shared with other
     * fragments of the same activity.
     */
    val viewModel: FieldReportingViewModel by activityViewModels()
    val learningViewModel: LearningViewModel by activityViewModels()
    
    fun handleBackButtonClick() {
        findNavController().navigateUp()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ReportingTeamsSearchBinding.inflate(inflater, container, false)

        // The double bang means the inflated layout must contain a ComposeView with id
        // search_teams, or creating the view crashes.
        binding.root.findViewById<ComposeView>(R.id.search_teams)!!.apply {
            // Ties disposal of the composition to the fragment's view lifecycle rather than to
            // window detachment, so it ends when onDestroyView runs.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                val appState = rememberConnectivityAppState(
                    networkMonitor = DalnotixApplication.get(context).networkMonitor
                )
                // Read with the lifecycle, and passed to the banner, the search field and the
                // result list.
                val isDeviceConnected by appState.isOnline().collectAsStateWithLifecycle()

                AppTheme {
                    Scaffold(
                        containerColor = colorResource(id = R.color.white),
                        content = { contentPadding ->
                            Column(
                                modifier = Modifier
                                    .padding(contentPadding),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {

                                //No Internet Banner
                                DisplayNoInternetBannerContent(isDeviceConnected)

                                //Searchbar
                                DisplaySearchView(
                                    searchFieldEnabled = true,
                                    deviceConnected = isDeviceConnected,
                                    searchViewData = object : SearchViewInterface {
                                        // Forwards every query string, including an empty one, to
                                        // the shared view model.
                                        override fun setSearchQuery(query: String) {
                                            viewModel.setTeamSearchQuery(query)
                                        }
                                    },
                                    searchHint = R.string.search_hint_teams,
                                    backButtonClick = { handleBackButtonClick() }
                                )

                                //Search Results
                                DisplaySearchResults(
                                    fieldReportingViewModel = viewModel,
                                    learningViewModel = learningViewModel,
                                    enabled = isDeviceConnected
                                )
                            }
                        }

                    )
                }
            }
        }

        return binding.root
    }

    /**
     * Releases the binding, then resets the shared query to empty, so a later search screen does
     * not start with the old text.
     */
    override fun onDestroyView() {
        _binding = null
        viewModel.setTeamSearchQuery(searchQuery = "")
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with viewLifecycleOwner, so the observer is dropped with the view; each
        // delivered team opens the due-dates screen with it as teamDetails.
        viewModel.handleTeamDueDateClickEvent.observe(viewLifecycleOwner, EventObserver {
            val directions =
                ReportingTeamsSearchFragmentDirections.actionTeamSearchToTeamDueDatesFragment(
                    teamDetails = it
                )
            findNavController().navigate(directions)
        })

        viewModel.handleTeamSelectedEvent.observe(viewLifecycleOwner, EventObserver {
            // The team id and manager flag are stored before navigating. The flag is true only
            // when the role string equals Role.MANAGER.role.
            learningViewModel.storeTeamId(teamId = it.teamDetails.teamId)
            learningViewModel.setManagerStatus(isUserManager = it.role == Role.MANAGER.role)
            val directions =
                ReportingTeamsSearchFragmentDirections.actionTeamSearchToReportingTeamDetailsFragment(
                    selectedTeam = it
                )
            findNavController().navigate(directions)
        })

    }

}

/** This method controls what message to show to the user based on the search query and list state */
@Composable
fun DisplaySearchResults(
  fieldReportingViewModel: FieldReportingViewModel,
  learningViewModel: LearningViewModel,
  enabled: Boolean,
) {
  // Wraps the paged flow so Compose recomposes whenever items or load states change.
  val teamItems = fieldReportingViewModel.reportingTeams.collectAsLazyPagingItems()

  // The refresh state is the first-page load that follows a new query; the append checks below
  // cover later pages.
  val state = teamItems.loadState.refresh

  // A spinner needs an initial load in progress, internetConnection exactly true, and a known
  // non-blank query. A null connection value or a null query therefore shows nothing. For example,
  // query "ab" while online and loading shows the spinner, while a blank query shows an empty
  // area.
  if (state is LoadState.Loading && learningViewModel.internetConnection.value == true) {
    if (fieldReportingViewModel.fieldReportTeamQuery.value?.isBlank() == false) {
      DisplayLoadingView()
    }
  } else if (teamItems.loadState.append is LoadState.Loading && teamItems.itemCount == 0) {
    // Nothing is shown while this load is running and no team is loaded yet
  } else if (teamItems.loadState.append is LoadState.Error && teamItems.itemCount == 0) {
    // Nothing is shown when this load has failed and no team is loaded yet
  } else if (teamItems.itemCount == 0) {
    // A null or blank query with zero teams shows an empty area rather than the no-results
    // message.
    if (fieldReportingViewModel.fieldReportTeamQuery.value?.isBlank() == false) {
      DisplayNoResultsView()
    }
  } else {
    // Reached once at least one team is loaded and no earlier branch applies. The list inherits
    // enabled, which is the connectivity state here.
    DisplayTeamsListItem(
      lazyPagingItems = teamItems,
      enabled = enabled,
      fieldReportingViewModel = fieldReportingViewModel,
      learningViewModel = learningViewModel,
    )
  }
}
