/*
 * Renders the home screen as a composable: inside a Scaffold with a brand header, it subscribes to
 * LiveData and Flow values from four view models on the fragment. It keeps a saveable flag for
 * whether the bottom sheet is shown and wraps everything in pull-to-refresh. Each observed value
 * is handed on as a State object, except the refresh flag, which the refresh state needs as a
 * plain Boolean. It also pushes the currently loaded courses back into the home view model during
 * composition.
 */
package com.dalnotix.android.home

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

/**
 * Builds the home screen from the fragment's view models; every state below is read here and
 * passed down to HomeScreenContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class HomeFragmentContent(
    private val homeFragment: HomeFragment,
    private val view: ComposeView,
    private val deviceConnectedDelegate: State<Boolean>,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {

    @Composable
    operator fun invoke() {
        // The padding the Scaffold reserves for its top bar is passed first to HomeScreenContent
        // so the content sits below the header.
        Scaffold(
            topBar = { HomeBrandHeaderLambda(homeFragment)() },
        ) { padding ->

            val workFlowsEnabled = homeFragment.jotFormViewModel.workFlowsEnabled.observeAsState(false)
            // Runs on each recomposition of this block, using the view's current resources.
            homeFragment.homeViewModel.getUserGreetingMessage(view.resources)
            val dueDatesEnabled = homeFragment.homeViewModel.dueDatesEnabled.observeAsState(false)
            val learningPagingItems = homeFragment.learningViewModel.myHomeScreenCourses.collectAsLazyPagingItems()
            // Only pages already loaded are in itemSnapshotList.items, and only the first part of
            // each pair is used. With loaded pairs (c1, x) and (c2, y), the list [c1, c2] goes to
            // getHomeCourses. The call repeats as the snapshot changes.
            homeFragment.homeViewModel.setAllActiveCourses(getHomeCourses(learningPagingItems.itemSnapshotList.items.map { it.first }))

            /**
            Custom content keys
             */
            val userGreetingMessage = homeFragment.homeViewModel.userGreetingMessage.observeAsState()
            // Starts as an empty list so the UI never sees null before the alerts LiveData first
            // emits.
            val homeAlertsList = homeFragment.alertsViewModel.homeAlertsList.observeAsState(
                listOf()
            )
            val coursesData = homeFragment.homeViewModel.coursesData.observeAsState(MyCoursesSectionState.Disabled)
            val customFeaturedContentTitle = homeFragment.homeViewModel.customFeaturedContentTitle.observeAsState(
                null
            )
            // With no initial value, this State holds null until inkdocData has a value; the same
            // holds for userGreetingMessage above.
            val inkdocData = homeFragment.homeViewModel.inkdocData.observeAsState()
            val featuredContentList = homeFragment.alertsViewModel.featuredContentList.observeAsState(
                listOf()
            )

            val isRefreshing by homeFragment.homeViewModel.isRefreshing.observeAsState(
                false
            )

            val homeAlertsFeatureEnabled = homeFragment.alertsViewModel.homeAlertsFeatureEnabled.observeAsState(
                false
            )

            val featuredContentState = homeFragment.alertsViewModel.featuredContentState.observeAsState(
                FeaturedContentState.Disabled()
            )

            /**
             * JotForm custom keys
             */
            val homeWorkFlowsList = homeFragment.jotFormViewModel.homeWorkFlowsList.collectAsState(
                listOf()
            )
            // Null is the starting value, so consumers must handle null before the flow emits.
            val newButtonEnabled = homeFragment.jotFormViewModel.newButtonEnabled.collectAsState(null)
            val liveViewEnabled = homeFragment.homeViewModel.liveViewEnabled.observeAsState(
                false
            )

            //teams
            val userTeamsData = homeFragment.jotFormViewModel.userTeamsData.collectAsStateWithLifecycle(
                listOf()
            )
            // No initial value is given, so selectedTeam must be a StateFlow whose current value
            // seeds the State. Unlike collectAsState, collection pauses while the lifecycle is
            // below STARTED.
            val selectedTeam = homeFragment.jotFormViewModel.selectedTeam.collectAsStateWithLifecycle()

            // skipPartiallyExpanded makes the sheet move straight between hidden and fully
            // expanded.
            val bottomSheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
            )
            // rememberSaveable keeps the shown flag across configuration changes, so an open sheet
            // stays open after rotation.
            val bottomSheetShown = rememberSaveable { mutableStateOf(false) }

            // Keyed on the flag's State object, so the same lambda is reused across recompositions
            // and rebuilt only if that object changes.
            val openSheet: () -> Unit = remember(bottomSheetShown) {
                {
                    bottomSheetShown.value = true
                }
            }
            // Mirrors openSheet and clears the same flag.
            val closeSheet: () -> Unit = remember(bottomSheetShown) {
                {
                    bottomSheetShown.value = false
                }
            }

            // The custom indicator passes refreshTrigger on, so it is drawn against the same pull
            // distance that triggers onRefresh.
            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing),
                onRefresh = RefreshHomeAction(homeFragment),
                indicator = { state, refreshTrigger ->
                    SwipeRefreshIndicator(state = state, refreshTriggerDistance = refreshTrigger)
                },
            ) {
                // Arguments are positional, so this order must match HomeScreenContent's
                // parameters.
                HomeScreenContent(
                    padding, homeFragment, openSheet, bottomSheetShown, closeSheet, bottomSheetState,
                    deviceConnectedDelegate, dueDatesEnabled,
                    homeAlertsFeatureEnabled,
                    featuredContentState,
                    userGreetingMessage,
                    homeAlertsList,
                    coursesData,
                    featuredContentList,
                    liveViewEnabled,
                    customFeaturedContentTitle,
                    inkdocData,
                    homeWorkFlowsList,
                    workFlowsEnabled,
                    newButtonEnabled,
                    userTeamsData,
                    selectedTeam,
                    launcher
                )()
            }
        }
    }
}
