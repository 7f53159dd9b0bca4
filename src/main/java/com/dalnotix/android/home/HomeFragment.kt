/*
 * Hosts the home tab as a Compose view and connects it to five view models shared across the
 * activity. fetchHomeScreenData runs only once the application reports it is ready, and it
 * registers observers that load alerts, notices, inkdocs, featured content and forms.
 * onViewCreated copies network states from AlertsViewModel into HomeViewModel, where
 * fetchFeaturedContent and fetchAlertsAndInkdocsData read them. The public click lambdas hold the
 * navigation and analytics logic, and onCreateView hands them to HomeFragmentContent by passing
 * this fragment into it.
 */
package com.dalnotix.android.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import coaching.toSingleStepData
import theme.AppTheme
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.MainActivity
import com.dalnotix.android.MyLibrarySearchResultActivity
import com.dalnotix.android.TocActivity
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.alerts.NoticesFeature
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.alerts.viewmodel.NetworkConnectivityViewModel
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.HomeTabEvents
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.forms.JotFormViewModel
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.forms.views.TeamsOption
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import com.dalnotix.android.home.firestoreDatabase.HomeInkdoc
import com.dalnotix.android.library.UpdateCheckState
import com.dalnotix.android.library.UpdateState
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.FeaturedContentNavData

class HomeFragment : Fragment() {

    /**
     * These view models are scoped to the activity, so their state outlives this fragment's view
     * and is shared with other fragments of the same activity; observers below use
     * viewLifecycleOwner so they detach when the view is destroyed.
     */
    internal val homeViewModel: HomeViewModel by activityViewModels()
    internal val alertsViewModel: AlertsViewModel by activityViewModels()
    internal val learningViewModel: LearningViewModel by activityViewModels()
    internal val jotFormViewModel: JotFormViewModel by activityViewModels()
    internal val networkConnectivityViewModel: NetworkConnectivityViewModel by activityViewModels()

    /**
     * Set in onViewCreated from the bottom navigation-bar inset; it stays null when the decor view
     * has no root insets yet.
     */
    var navigationBarHeight: Int? = null

    // Alerts
    val onSeeAllAlertsClick: () -> Unit = {
        logHomeAnalyticsEvents(HomeTabEvents.HOME_ALERTS_SEEALL.lookupKey)
        (activity as? MainActivity)?.selectTab(R.id.alerts_tab)
    }
    /**
     * Clicks are ignored while an item request is LOADING. The launcher comes in from composition
     * because rememberLauncherForActivityResult can only be created inside a composable.
     */
    val onAlertItemClick: (HomeAlert, ActivityResultLauncher<Intent>) -> Unit = fun(data, handleCoachingApprovalLauncher) {
        if (alertsViewModel.itemRequestNetworkState.value != NetworkState.LOADING) {
            logHomeAnalyticsEvents(HomeTabEvents.HOME_ALERTS_ITEM.lookupKey)
            when (data) {
                is HomeAlert.Notice -> {
                    val notice = data.item.notice
                    // A notice is marked read only on its first open; after that lastReadAt is
                    // non-null and readNotice is skipped.
                    if (notice.lastReadAt === null) {
                        alertsViewModel.readNotice(notice)
                    }
                    (activity as? MainActivity)?.selectTab(R.id.alerts_tab)
                    alertsViewModel.onNoticeClicked(notice)
                }
                is HomeAlert.Update -> {
                    val notice = data.item
                    alertsViewModel.handleHomeUpdatesAlertClick(notice.update)
                }
                is HomeAlert.CoachingApproval -> handleCoachingApprovalLauncher.launch(
                    getHandleCoachingApprovalIntent(
                        data,
                    )
                )
            }
        }
    }
    /**
     * Expects the first entry of stepsData to be a CoachingStep with a non-null assignedCourseId;
     * the first(), the cast and the !! all throw otherwise.
     */
    private fun getHandleCoachingApprovalIntent(data: HomeAlert.CoachingApproval): Intent {
        val courseId = (data.item.stepsData.first() as CoachingStep).assignedCourseId
        val reportingData = ReportingCourseData(assignedCourseId = courseId!!, null)
        return Intent(context, ManagerActivity::class.java).apply {
            putExtra(ManagerActivity.REPORTING_COURSE_DATA, reportingData)
            // The sign-off step extra is added only when toSingleStepData returns non-null; the
            // reporting data is always attached.
            data.item.toSingleStepData()
                ?.let { signOffData ->
                    putExtra(
                        ManagerActivity.COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA,
                        signOffData
                    )
                }
        }
    }
    /**
     * Each observer turns a feature flag into a load or a reset, so switching a feature off also
     * clears the data it had loaded.
     */
    private fun displayAlerts() {
        alertsViewModel.homeSignOffAlertsFeature.observe(viewLifecycleOwner) {
            if (it) {
                alertsViewModel.fetchCriticalNotification()
            } else {
                alertsViewModel.resetSignOffAlertsData()
            }
        }
        alertsViewModel.homeCourseAssignedAsCriticalAlert.observe(viewLifecycleOwner) {
            if (it)
                alertsViewModel.getCourseAssignedNotificationData()
        }
        alertsViewModel.noticesFeatureState.observe(viewLifecycleOwner) {
            // loadNotices is cleared after the first fetch, so later Enabled emissions do not
            // refetch the list; a Disabled emission always resets it.
            if (it is NoticesFeature.Enabled && alertsViewModel.loadNotices) {
                alertsViewModel.getNoticesList()
                alertsViewModel.loadNotices = false
            } else if (it is NoticesFeature.Disabled) {
                alertsViewModel.resetNoticesData()
            }
        }
    }

    private fun fetchAlertsAndInkdocsData() {
        // On every emission of true, inkdocs get a refresh attempt, while alert sources are
        // re-fetched only if the last alerts load ended FAILED.
        homeViewModel.internetConnection.observe(viewLifecycleOwner) { connected ->
            if (connected) {
                // For example, if the earlier load FAILED while offline, reconnecting re-runs each
                // alert source whose flag is currently true or Enabled; null flags skip that
                // source.
                if (homeViewModel.alertsDataNetworkState.value?.status == Status.FAILED) {
                    alertsViewModel.homeSignOffAlertsFeature.value?.let { feature ->
                        if (feature) {
                            alertsViewModel.fetchCriticalNotification()
                        }

                    }
                    alertsViewModel.homeCourseAssignedAsCriticalAlert.value?.let {
                        if (it) {
                            alertsViewModel.getCourseAssignedNotificationData()
                        }
                    }
                    alertsViewModel.noticesFeatureState.value?.let {
                        if (it is NoticesFeature.Enabled) {
                            alertsViewModel.noticesRefresh()
                        }
                    }
                }
                homeViewModel.maybeRefreshInkdocs()
            }
        }

    }

    private fun fetchFeaturedContent() {
        alertsViewModel.shouldLoadFeaturedContentData.observe(viewLifecycleOwner) {
            // A true emission starts a load unless one is already RUNNING, so repeated emissions
            // during a load do not start a second request.
            if (it && homeViewModel.featuredContentDataNetworkState.value?.status != Status.RUNNING)
                alertsViewModel.getSortedFeaturedContent()
        }
    }

    /**
     * Must run after the view exists, because every observer uses viewLifecycleOwner; each call
     * adds another set of observers for the current view. When the application is not ready,
     * nothing is fetched or observed.
     */
    fun fetchHomeScreenData() {
        if (DalnotixApplication.get(requireContext()).isReady) {
            fetchAlertsAndInkdocsData()
            displayAlerts()
            setUpInkdoc()
            fetchFeaturedContent()
            jotFormViewModel.refresh()
        }
    }

    // My Courses
    val onSeeAllMyCoursesClick: () -> Unit = {
        logHomeAnalyticsEvents(HomeTabEvents.HOME_JUMPBACKIN_SEEALL.lookupKey)
        (activity as? MainActivity)?.selectMyCoursesTab()
    }
    /**
     * Started through the activity, so the result arrives in the activity under
     * COURSE_DETAIL_ACTIVITY_CODE; items from this list always open as not completed.
     */
    val onMyCourseItemClick: (HomeCourse) -> Unit = {
        val navigationIntent = Intent(requireContext(), CourseDetailActivity::class.java)
        navigationIntent.putExtra(CourseDetailActivity.SELECTED_COURSE_ID, it.assignedCourseId)
        navigationIntent.putExtra(CourseDetailActivity.COMPLETED_COURSE_SELECTED, false)
        ActivityCompat.startActivityForResult(requireActivity(), navigationIntent, CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE, null)
    }

    // Inkdocs
    val onSearchBarClick = {
        logHomeAnalyticsEvents(HomeTabEvents.HOME_SEARCHBAR.lookupKey)
        val navigationIntent = Intent(activity, MyLibrarySearchResultActivity::class.java)
        startActivity(navigationIntent)
    }

    /**
     * Switches MainActivity to its library tab; nothing happens when the host is another activity.
     */
    val onSeeAllInkdocClick: () -> Unit = {
        logHomeAnalyticsEvents(HomeTabEvents.HOME_READINGNOW_SEEALL.lookupKey)
        (activity as? MainActivity)?.selectLibraryTab()
    }

    /**
     * Opens the TOC screen for the inkdoc's bundleHistoryId after logging the analytics event.
     */
    val onInkdocItemClick: (HomeInkdoc, Boolean) -> Unit = { homeInkdoc, isDownloaded ->
        logHomeAnalyticsEvents(HomeTabEvents.HOME_READINGNOW_ITEM.lookupKey)
        startTocActivity(homeInkdoc.bundleHistoryId)
    }
    /**
     * Sends the opposite of the current state, so an inkdoc with isFavorite true is unfavorited.
     */
    val onInkdocFavoriteClick: (HomeInkdoc) -> Unit = {
        homeViewModel.onFavorite(!it.isFavorite, it.bundleHistoryId)
    }

    // Forms (Workflows)
    val onSeeAllWorkflowsClick = {
        findNavController().navigate(
            HomeFragmentDirections.actionHomeTabToWorkflowsFragment()
        )
    }

    /**
     * Same destination as the See All action, but with the argument true.
     */
    val onNewWorkflowsClick = {
        findNavController().navigate(
            HomeFragmentDirections.actionHomeTabToWorkflowsFragment(true)
        )
    }

    /**
     * The form is stored in the shared view model before navigation so the workflows screen can
     * read it; onResume sets it back to null.
     */
    val onWorkflowsItemClick: (FormSummary) -> Unit = { formSummary ->
        jotFormViewModel.updatedSelectedForm(formSummary)

        findNavController().navigate(
            HomeFragmentDirections.actionHomeTabToWorkflowsFragment(true)
        )

    }


    //Featured Contents
    val onFeaturedContentItemClick: (FeaturedContent) -> Unit = { featuredContent ->
        if (featuredContent.type != FeaturedContentType.EXTERNAL_URL.type)
            findNavController().navigate(
                HomeFragmentDirections.actionHomeTabToFeaturedContentFragment(
                    FeaturedContentNavData(
                        featuredContent.noticeId,
                        featuredContent
                    )
                )
            )
    }

    /**
     * Navigates to the full featured-content list without arguments.
     */
    val onSeeAllFeaturedContentClick = {
        findNavController().navigate(
            HomeFragmentDirections.actionHomeTabToFeaturedContentListFragment()
        )
    }

    /**
     * Draws one TeamsOption per team, marking the one whose id equals selectedTeam; choosing a
     * team stores it in JotFormViewModel and then closes the sheet. A divider follows every row,
     * the last included; an empty list draws an empty column.
     */
    @Composable
    fun ShowSheetContent(
        teams: List<TeamsData>,
        selectedTeam: String,
        closeSheet: () -> Unit
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            teams.forEach { team ->
                TeamsOption(
                    team = team.name,
                    selected = team.id == selectedTeam,
                    onClick = {
                        jotFormViewModel.updateSelectedTeam(team)
                        closeSheet()
                    }
                )
                HorizontalDivider(
                    modifier = Modifier,
                    thickness = 1.dp,
                    colorResource(R.color.neutral_300)
                )
            }
        }
    }

    /**
     * Loads last-read titles once, then reloads them when a download or content update event
     * arrives.
     */
    private fun setUpInkdoc() {
        homeViewModel.maybeGetLastReadTitles()

        homeViewModel.lastReadDownloadUpdateEvent.observe(viewLifecycleOwner) {
            homeViewModel.getLastReadTitles()
        }

        // Idle applies the synced timestamps and favorites to the library, Pending shows loading,
        // Ready changes nothing, and any other state sets an error state.
        homeViewModel.libraryUpdateEvent.observe(viewLifecycleOwner) { updateState ->
            if (updateState == UpdateState.Idle) {
                homeViewModel.applyCsoTimestampsToLibrary()
                homeViewModel.applyCsoFavoritesToLibrary()
            } else if (updateState == UpdateState.Pending) {
                homeViewModel.inkdocNetworkState.value = NetworkState.LOADING
            } else if (updateState != UpdateState.Ready) {
                homeViewModel.inkdocNetworkState.value = NetworkState.error("error")
            }
        }

        homeViewModel.contentUpdateEvent.observe(viewLifecycleOwner, EventObserver { contentState ->
            if (contentState is UpdateCheckState.UpdateFound) {
                homeViewModel.getLastReadTitles()
            }
        })
    }

    //Page transitions
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // A nextAnim of 0 means the transaction asked for no animation, so null keeps the default
        // behaviour; otherwise the requested resource is replaced by the fixed enter or exit
        // animation.
        if (nextAnim == 0) {
            return null
        }
        val anim = if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.bottom_to_top)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.activity_fadeout)
        }
        return anim
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // With no siteId the fragment returns no view, and the framework then skips onViewCreated,
        // so none of the data loading or observers below run.
        if (AppServices.getInstance().apiContext?.siteId === null) {
            return null
        } else {
            val context = requireContext()
            val rootView = ComposeView(context).apply {
                // Ties disposal of the composition to the fragment's view lifecycle rather than to
                // window detachment, so it survives the view being detached while the fragment
                // keeps it.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent() {
                    // The launcher's result callback is empty; the coaching approval screen's
                    // result is not used here.
                    val handleCoachingApprovalLauncher = rememberLauncherForActivityResult(
                        ActivityResultContracts.StartActivityForResult()
                    ) { }
                    // Collected with lifecycle awareness and passed on as a State, so the content
                    // recomposes when connectivity changes.
                    val isOnline = networkConnectivityViewModel.isOnline.collectAsStateWithLifecycle()
                    AppTheme {
                        // HomeFragmentContent returns a composable, which the trailing () then
                        // invokes inside AppTheme.
                        HomeFragmentContent(
                            this@HomeFragment,
                            this@apply,
                            isOnline,
                            handleCoachingApprovalLauncher
                        )()
                    }
                }
            }
            return rootView
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base class tears down the view, and only when the application is ready.
        if (DalnotixApplication.get(requireContext()).isReady) {
            alertsViewModel.clearNotices()
        }
    }

    override fun onResume() {
        // The cast assumes the host is MainActivity. Each resume refreshes notifications and
        // library state and clears any form selected before leaving for workflows.
        if (DalnotixApplication.get(requireContext()).isReady) {
            (requireActivity() as MainActivity).fetchAllNotifications()
            homeViewModel.syncLibraryState()
            jotFormViewModel.updatedSelectedForm(null)
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Root insets are null until the decor view is attached, in which case navigationBarHeight
        // stays null.
        val rootWindowInsets =
            ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
        navigationBarHeight =
            rootWindowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom

        // Data loading starts here, where viewLifecycleOwner is available for the observers it
        // registers.
        fetchHomeScreenData()

        // isRefreshing is true only while the state equals LOADING and false for every other
        // state.
        homeViewModel.homeDataNetworkState.observe(viewLifecycleOwner, EventObserver {
            homeViewModel.isRefreshing.value = (it == NetworkState.LOADING)
        })

        // The featured-content state is mirrored into HomeViewModel, which fetchFeaturedContent
        // checks for RUNNING.
        alertsViewModel.fetchFeaturedContentState.observe(viewLifecycleOwner) { networkState ->
            homeViewModel.featuredContentDataNetworkState.value = networkState
        }

        // The alerts state is mirrored into HomeViewModel, where a FAILED status makes
        // fetchAlertsAndInkdocsData retry on reconnect.
        alertsViewModel.homeAlertsNetworkState.observe(viewLifecycleOwner, EventObserver {
            homeViewModel.alertsDataNetworkState.value = it
        })

        // The events are nullable, so no observer is added when they are null; readiness is
        // checked again when each event arrives.
        homeViewModel.lastReadSyncEvent?.observe(viewLifecycleOwner, EventObserver {
            if (DalnotixApplication.get(requireContext()).isReady) {
                homeViewModel.applyCsoTimestampsToLibrary()
            }
        })

        homeViewModel.favoriteSyncEvent?.observe(viewLifecycleOwner, EventObserver {
            if (DalnotixApplication.get(requireContext()).isReady) {
                homeViewModel.applyCsoFavoritesToLibrary()
            }
        })

    }

    /**
     * Builds the event from the home-tab event type and the given name, then logs it through the
     * application.
     */
    private fun logHomeAnalyticsEvents(eventName: String) {
        DalnotixApplication.get(requireContext()).logFirebaseEvent(
            AnalyticsDataSource.getInstance(requireActivity().assets)
                .getFirebaseAnalyticsEvent(
                    EventTypes.HOME_TAB_EVENT,
                    //Pass the analytics event name
                    eventName
                ))
    }

    /**
     * The downloaded flag is added only when non-null, and the result goes to the activity under
     * request code 11113.
     */
    private fun startTocActivity(bundleHistoryId: String, isBookDownloaded: Boolean? = null) {
        val intent = Intent(requireContext(), TocActivity::class.java).apply {
            putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId)
            putExtra("com.dalnotix.android.SHOW_SINGLE_READER_KEY", true)
            isBookDownloaded?.let { putExtra("is_content_downloaded", it) }
        }
        ActivityCompat.startActivityForResult(requireActivity(), intent, 11113, null)
    }

}
