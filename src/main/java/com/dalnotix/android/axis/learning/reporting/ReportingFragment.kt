/*
 * Runs the manage-teams reporting screen: a fragment that inflates a view-binding layout and hosts
 * a Compose tree in its ComposeView, switching between approvals, teams and courses segments.
 * Three activity-scoped view models supply the state. A stored filter-type string picks the
 * segment shown by AnimatedContent, and two paging flows feed the teams and courses LazyColumns.
 * One-shot view-model events, unwrapped by EventObserver, either open a modal bottom sheet whose
 * content follows settingState, or navigate through a guarded navigate call. Observers registered
 * in onViewCreated are tied to viewLifecycleOwner, so they stop with the view and are registered
 * again when it is recreated.
 */
package com.dalnotix.android.axis.learning.reporting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import coaching.toSingleStepData
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.LearningFragmentDirections
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.ApprovalsSeenStateData
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.CreateTeamStatus
import com.dalnotix.android.axis.learning.CreateTeamsState
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.ManageTeamsFilterState
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.android.axis.learning.TeamsSettingsState
import com.dalnotix.android.axis.learning.compose.FilterOptionsList
import com.dalnotix.android.axis.learning.compose.SortOptionsList
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.reporting.reportingViews.logSortFilterOptionEvent
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.getEnglishString
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.FieldReportCourseDetails
import app.databinding.FragmentReportingBinding
import theme.AppTheme
import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.learning.FieldReportType
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoResultsView
import androidx.paging.compose.itemsIndexed
import com.dalnotix.android.axis.learning.compose.TeamItemCard
import com.dalnotix.android.axis.learning.reporting.reportingViews.CourseReportingSettings
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplaySearchView
import com.dalnotix.android.axis.learning.reporting.reportingViews.SearchViewInterface
import com.dalnotix.android.axis.learning.reporting.reportingViews.TeamReportingSettings
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import app.databinding.CriticalAlertsItemBinding

/**
 * Keeps two paths in step: Compose reads the filter and approval LiveData for rendering, while
 * onViewCreated observers react to the same values by toggling legacy views and calling view-model
 * methods.
 */
class ReportingFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws a NullPointerException from the !! in the getter.
     */
    private var _binding: FragmentReportingBinding? = null
    private val binding get() = _binding!!

    /**
     * activityViewModels scopes these to the host activity, so every fragment of that activity
     * shares their state, and the state outlives this fragment's view.
     */
    private val learningViewModel: LearningViewModel by activityViewModels()
    private val fieldReportingViewModel: FieldReportingViewModel by activityViewModels()
    private val alertViewModel: AlertsViewModel by activityViewModels()
    /**
     * Bottom navigation-bar inset in pixels, or null when the decor view has no root insets yet;
     * used only as the bottom inset of the modal sheet, with 0 as the fallback.
     */
    private var navigationBarHeight: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once here and never refreshed, so the sheet keeps the inset measured when the
        // fragment was created.
        navigationBarHeight = ViewCompat
            .getRootWindowInsets(requireActivity().window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
    }

    @OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentReportingBinding.inflate(inflater, container, false)
        // The !! makes a layout without the reporting_teams ComposeView fail fast here instead of
        // later inside setContent.
        val composeView: ComposeView = binding.root.findViewById<ComposeView>(R.id.reporting_teams)!!
        composeView.apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // when the view detaches, so the UI survives transient detaches such as back-stack
            // transitions.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val windowSizeClass = requireActivity().rememberWindowSizeClass()
                // Only the Compact size class counts as a phone; medium and expanded widths get
                // the non-phone layouts.
                val isPhone = windowSizeClass == WindowSize.Compact
                // Until the LiveData emits, the screen starts on the approvals type, which is why
                // the !! on filterState further down never sees null at first composition.
                val filterState by learningViewModel.storeManageTeamsFilterState.observeAsState(
                    ManageTeamsFilterState.Approvals().type
                )
                // No initial value is given, so the list stays null until the first emission, and
                // ManageScreen must accept a nullable list.
                val approvalUpdatesDataList by alertViewModel.approvalsTabData.observeAsState()
                // Defaults to false, so the approvals segment stays hidden until the view model
                // says otherwise.
                val approvalUpdatesShouldBeDisplayed by alertViewModel.approvalsTabDisplayState.observeAsState(
                    false
                )
                // Starts as LOADED so no spinner appears before the first real loading state
                // arrives.
                val approvalNetworkState by alertViewModel.approvalDataLoadingState.observeAsState(
                    NetworkState.LOADED
                )

                // Resolves to the ComposeView's context inside apply
                val app = DalnotixApplication.get(context)

                // Wraps the application's network monitor; its isOnline flow is collected further
                // down to enable or disable the list controls.
                val connectivityAppState = rememberConnectivityAppState(app.networkMonitor)
                // skipPartiallyExpanded makes the sheet open straight to its fully expanded state.
                val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // rememberSaveable keeps the open flag across configuration changes, so a rotated
                // screen reopens the sheet it was showing.
                var showBottomSheet by rememberSaveable { mutableStateOf(false) }
                val openSheet = { showBottomSheet = true }
                val closeSheet = {
                    showBottomSheet = false
                }


                // All four settings events only open the sheet; which list the sheet shows is
                // decided separately by settingState in ShowSheetContent.
                handleBottomSheet(openSheet)

                // collectAsStateWithLifecycle stops collecting while the lifecycle is below
                // STARTED, so offline changes are picked up on return to the foreground.
                val isDeviceOnline by connectivityAppState.isOnline.collectAsStateWithLifecycle()

                AppTheme {
                    Scaffold(
                        containerColor = colorResource(id = R.color.white)
                    ) {
                        // The Scaffold's content padding (it) is forwarded so the column does not
                        // sit under the scaffold's insets.
                        ManageScreen(
                            fieldReportingViewModel,
                            learningViewModel,
                            isPhone,
                            filterState!!,
                            approvalUpdatesShouldBeDisplayed!!,
                            isDeviceOnline,
                            approvalNetworkState,
                            approvalUpdatesDataList,
                            refreshApprovalList,
                            it,
                            onToggleButtonClick,
                            onApprovalItemClick
                        )

                        // The sheet exists in the composition only while the flag is true;
                        // dismissing it or picking an option sets the flag back to false, which
                        // removes it.
                        if (showBottomSheet) {

                            ModalBottomSheet(
                                onDismissRequest = {
                                    closeSheet()
                                },
                                sheetState = bottomSheetState,
                                containerColor = colorResource(id = R.color.white),
                                windowInsets = WindowInsets(
                                    0,
                                    0,
                                    0,
                                    navigationBarHeight ?: 0
                                ),
                            ) {
                                // closeSheet is handed down so that each option, once applied,
                                // also closes the sheet.
                                ShowSheetContent(closeSheet)
                            }
                        }
                    }
                }
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        // The binding is dropped before super so no view references outlive the view; the
        // composition itself is disposed by the strategy set in onCreateView.
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The create-team button starts disabled on every view creation.
        binding.createTeamsLayout.createTeamButton.enableButton(false)
        // These two observers turn stored string states into view visibility and report-type
        // calls, so they must run before events that store new states.
        getCreateTeamsState()
        getManageTeamsFilterState()
        // Enabled always stores the Enabled state, but any other status stores Disabled only when
        // the current role is ManagerOrSupervisor with at least one team; otherwise nothing is
        // stored and the previous state stays.
        learningViewModel.managerCanCreateTeams.observe(viewLifecycleOwner) { canCreateTeams ->
            if (canCreateTeams is CreateTeamStatus.Enabled) {
                learningViewModel.maybeStoreCreateTeamsState(
                    CreateTeamsState.Enabled()
                )
            } else {
                // The role is read once as a snapshot rather than observed, so a null role at this
                // moment means no Disabled state is stored for this emission.
                learningViewModel.managerOrSupervisorWithTeams.value?.let { role ->
                    if (role is TeamsFeatureRole.ManagerOrSupervisor && role.teams.isNotEmpty()) {
                        learningViewModel.maybeStoreCreateTeamsState(
                            CreateTeamsState.Disabled()
                        )
                    }
                }
            }
        }
        // Each of these only registers observers; their bodies run when the LiveData emits.
        checkConnection()
        handleApprovalsTab()
        fieldReportingNavigationObserver()

        // The clicked course's detail is passed as the navigation argument to the course due-dates
        // destination.
        fieldReportingViewModel.handleCourseDueDateClickEvent.observe(
            viewLifecycleOwner,
            EventObserver { courseDetail ->
                navigate(
                    LearningFragmentDirections.actionTrainingTabToCourseDueDatesFragment(
                        courseDetail
                    )
                )
            }
        )
        // Falls back to the teams tab when the approvals tab is hidden while selected
        alertViewModel.approvalsTabDisplayState.observe(viewLifecycleOwner) { state ->
            if (!state) {
                // The stored value is a type string, so it is compared with the type of a fresh
                // Approvals instance.
                if (learningViewModel.storeManageTeamsFilterState.value == ManageTeamsFilterState
                        .Approvals().type
                ) {
                    learningViewModel.maybeStoreManageTeamsFilterState(
                        ManageTeamsFilterState.Teams()
                    )
                }
            }
        }
    }

    /**
     * Registers two observers: a toast for failed approval loads, and a refetch of approvals each
     * time the sign-off feature flag emits.
     */
    private fun handleApprovalsTab() {
        alertViewModel.approvalsNetworkState.observe(viewLifecycleOwner) {
            // Any state other than LOADED or LOADING counts as a failure here; the toast appears
            // only while the device reports a connection, and the !! requires internetConnection
            // to hold a value.
            if (it != NetworkState.LOADED && it != NetworkState.LOADING) {
                if (learningViewModel.internetConnection.value!!) {
                    Toast.makeText(
                        requireContext(),
                        resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // Pending approvals are refetched on every emission, while critical notifications are
        // fetched only when the feature is on.
        alertViewModel.homeSignOffAlertsFeature.observe(viewLifecycleOwner) {
            learningViewModel.getPendingApprovals()
            if (it) {
                alertViewModel.fetchCriticalNotification()
            }
        }
    }

    /**
     * Kept as a field so the same lambda instance is passed into the composition on every
     * recomposition; it reloads critical notifications first, then pending approvals.
     */
    private val refreshApprovalList: () -> Unit = {
        alertViewModel.fetchCriticalNotification()
        learningViewModel.getPendingApprovals()
    }

    /**
     * Handles two kinds of approval item: one carrying an alert update, and one carrying coaching
     * step data (ugcData). Items with neither do nothing.
     */
    private val onApprovalItemClick: (ApprovalsSeenStateData) -> Unit = { approvalUpdate ->
        if (approvalUpdate.update != null) {
            // Only an unseen alert has its id stored as seen, so a second tap on the same alert
            // stores nothing new.
            if (!approvalUpdate.seenState) {
                alertViewModel.storeCriticalAlertSeenId(approvalUpdate.update.id)
            }
            val intent = Intent(context, ManagerActivity::class.java)
            intent.putExtra("com.dalnotix.android.axis.ALERT_DATA", approvalUpdate.update)
            // The result goes to the host activity under MANAGER_DETAIL_ACTIVITY_CODE, not to this
            // fragment, because the activity is the caller.
            ActivityCompat.startActivityForResult(context as Activity, intent, ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE, null)
        } else {
            // Only the first step is looked at, and an empty steps list does nothing.
            approvalUpdate.ugcData?.stepsData?.firstOrNull()?.let { step ->
                if (step.assignedCourseId == null) {
                    // A step without an assigned course cannot be opened, so it is removed from
                    // the pending approvals and the list is reloaded straight away.
                    learningViewModel.removePendingCoachingApproval(step)
                    refreshApprovalList()
                } else {
                    // Only the course id is known here, so the second field is left null.
                    val reportingCourseData = ReportingCourseData(
                        step.assignedCourseId,
                        null
                    )
                    val intent = Intent(context, ManagerActivity::class.java)
                    intent.putExtra("REPORTING_COURSE_DATA", reportingCourseData)
                    // When toSingleStepData returns null, the sign-off step extra is left out and
                    // the activity receives only the course data.
                    val singleStepData = approvalUpdate.ugcData.toSingleStepData()

                    if (singleStepData != null) {
                        intent.putExtra("COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA", singleStepData)
                    }
                    ActivityCompat.startActivityForResult(
                        context as Activity,
                        intent,
                        ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE,
                        null
                    )
                }
            }
        }
    }

    /**
     * The same callback is attached to four events, so a team sort, team filter, course sort or
     * course filter request all open the one shared sheet.
     */
    private fun handleBottomSheet(callback: () -> Unit) {
        fieldReportingViewModel.handleTeamSortSettingsEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                callback()
            }
        )

        fieldReportingViewModel.handleTeamStateFilterEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                callback()
            }
        )

        fieldReportingViewModel.handleCourseSortSettingsEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                callback()
            }
        )

        fieldReportingViewModel.handleCourseStateFilterEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                callback()

            }
        )
    }

    /**
     * Chooses one option list from settingState, seeds it with the current sort or filter choice,
     * and on selection applies the choice and closes the sheet.
     */
    @Composable
    private fun ShowSheetContent(closeSheetCallback: () -> Unit) {
        val currentSettingsState by fieldReportingViewModel.settingState.observeAsState(
            TeamsSettingsState.TeamsSort
        )

        // A null emission is also treated as enabled, matching the true initial value.
        val dueDatesEnabled = fieldReportingViewModel.dueDatesEnabled.observeAsState(true).value ?: true
        val teamSortOption by fieldReportingViewModel.fieldReportTeamSortOption.observeAsState(
            FieldReportSortOption.ASCENDING_BY_COMPLETION
        )

        val teamFilterOption by fieldReportingViewModel.fieldReportTeamFilterType.observeAsState(
            FieldReportCourseTypeFilter.ActiveCourses
        )

        val courseSortOption by fieldReportingViewModel.fieldReportCourseSortOption.observeAsState(
            FieldReportSortOption.ASCENDING_BY_COMPLETION
        )
        val courseFilterOption by fieldReportingViewModel.fieldReportCourseFilterType.observeAsState(
            FieldReportCourseTypeFilter.ActiveCourses
        )

        // Built once per composition from dueDatesEnabled and reused both for the sort list and
        // for the analytics label lookup when a team filter is logged.
        val teamsSortOptions: Map<FieldReportSortOption, Int> =
            getTeamsSortOptions(dueDatesEnabled)

        // A null settings state falls back to team sorting, the same as the initial value.
        when (currentSettingsState ?: TeamsSettingsState.TeamsSort) {
            TeamsSettingsState.TeamsSort -> {
                SortOptionsList(teamsSortOptions, teamSortOption) {
                    onSortSelect(it, teamsSortOptions)
                    closeSheetCallback()
                }
            }

            TeamsSettingsState.TeamsFilter -> {
                FilterOptionsList(getTeamsFilterOptions(dueDatesEnabled), teamFilterOption) {
                    // Logging a team filter change also records the current team sort option, so
                    // fieldReportTeamSortOption must hold a value or the !! throws.
                    logSortFilterOptionEvent(
                        requireContext(),
                        Pair(
                            teamsSortOptions,
                            ManageTeamsEvents.MANAGE_TEAMS_TEAMS_SORT_FILTER_OPTION
                        ),
                        fieldReportingViewModel.fieldReportTeamSortOption.value!!,
                        it
                    )
                    // The filter is applied only after the event is logged, so the log holds the
                    // old sort and the new filter.
                    fieldReportingViewModel.onTeamFilterSelected(it)
                    closeSheetCallback()
                }
            }

            TeamsSettingsState.CoursesSort -> {
                // Course sort and course filter choices are applied without an analytics event.
                SortOptionsList(getCoursesSortOptions(dueDatesEnabled), courseSortOption) {
                    fieldReportingViewModel.onCourseSortOptionSelected(it)
                    closeSheetCallback()
                }
            }

            TeamsSettingsState.CoursesFilter -> {
                FilterOptionsList(getCoursesFilterOptions(dueDatesEnabled), courseFilterOption) {
                    fieldReportingViewModel.onCourseFilterSelected(it)
                    closeSheetCallback()
                }
            }
        }
    }


    /**
     * Logs a team sort change together with the current team filter, then applies the sort; the !!
     * requires fieldReportTeamFilterType to hold a value.
     */
    private fun onSortSelect(
        selected: FieldReportSortOption,
        sortOptions: Map<FieldReportSortOption, Int>
    ) {
        logSortFilterOptionEvent(
                        requireContext(),
            Pair(
                sortOptions,
                ManageTeamsEvents.MANAGE_TEAMS_TEAMS_SORT_FILTER_OPTION
            ),
            selected,
            fieldReportingViewModel.fieldReportTeamFilterType.value!!
        )
        fieldReportingViewModel.onTeamSortOptionSelected(selected)
    }

    // With approvals shown the segments are approvals/teams/courses, otherwise teams/courses
    private val onToggleButtonClick: (Boolean, Int) -> Unit = { isChecked, index ->
        if (isChecked) {
            when (index) {
                0 -> approvalClicked()
                1 -> teamsClicked()
                else -> coursesClicked()
            }
        } else {
            if (index == 0) teamsClicked() else coursesClicked()
        }
    }

    /**
     * Each segment handler logs a segment-changed analytics event with the label from
     * getEnglishString, then stores the new filter state that Compose and
     * getManageTeamsFilterState both react to.
     */
    private fun coursesClicked() {
        val application = DalnotixApplication.get(requireContext())
        application.logAnalyticsEvent(
            EventTypes.MANAGE_TEAMS_EVENTS,
            ManageTeamsEvents.MANAGE_TEAMS_SEGMENT_CHANGED.lookupKey,
            application.getEnglishString(R.string.label_course)
        )
        learningViewModel.maybeStoreManageTeamsFilterState(ManageTeamsFilterState.Courses())
    }

    private fun teamsClicked() {
        val application = DalnotixApplication.get(requireContext())
        application.logAnalyticsEvent(
            EventTypes.MANAGE_TEAMS_EVENTS,
            ManageTeamsEvents.MANAGE_TEAMS_SEGMENT_CHANGED.lookupKey,
            application.getEnglishString(R.string.teams)
        )
        learningViewModel.maybeStoreManageTeamsFilterState(ManageTeamsFilterState.Teams())
    }

    private fun approvalClicked() {
        val application = DalnotixApplication.get(requireContext())
        application.logAnalyticsEvent(
            EventTypes.MANAGE_TEAMS_EVENTS,
            ManageTeamsEvents.MANAGE_TEAMS_SEGMENT_CHANGED.lookupKey,
            application.getEnglishString(R.string.approvals)
        )

        learningViewModel.maybeStoreManageTeamsFilterState(ManageTeamsFilterState.Approvals())
    }

    /**
     * The offline banner is shown exactly when internetConnection emits false, and hidden when it
     * emits true.
     */
    private fun checkConnection() {
        learningViewModel.internetConnection.observe(viewLifecycleOwner) {
            binding.deviceOfflineBanner.root.visibility = if (it) View.GONE else View.VISIBLE
        }
    }

    /**
     * The create-teams layout and the reporting container are mutually exclusive; each state shows
     * one and hides the other.
     */
    private fun setCreateTeamState(createTeamsState: CreateTeamsState) {
        when (createTeamsState) {
            is CreateTeamsState.Enabled -> {
                binding.createTeamsLayout.root.visibility = View.VISIBLE
                binding.reportingContainer.visibility = View.GONE
            }

            is CreateTeamsState.Disabled -> {
                binding.createTeamsLayout.root.visibility = View.GONE
                binding.reportingContainer.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Approvals needs no report call, because its content comes from the alerts view model; teams
     * maps to report type 0 and courses to 1.
     */
    private fun setFilterState(selectionState: ManageTeamsFilterState) {
        when (selectionState) {
            is ManageTeamsFilterState.Approvals -> {
            }

            is ManageTeamsFilterState.Teams -> {
                fieldReportingViewModel.showReportWithType(0)
            }

            is ManageTeamsFilterState.Courses -> {
                fieldReportingViewModel.showReportWithType(1)
            }
        }
    }

    /**
     * Any stored value other than the Enabled type, including null, is treated as Disabled.
     */
    private fun getCreateTeamsState() {
        learningViewModel.storeCreateTeamsState.observe(viewLifecycleOwner) {
            if (it == CreateTeamsState.Enabled().type) {
                setCreateTeamState(CreateTeamsState.Enabled())
            } else setCreateTeamState(CreateTeamsState.Disabled())
        }
    }

    /**
     * Any stored value that is neither the Approvals nor the Teams type, including null, falls
     * through to Courses.
     */
    private fun getManageTeamsFilterState() {
        learningViewModel.storeManageTeamsFilterState.observe(viewLifecycleOwner) {
            when (it) {
                ManageTeamsFilterState.Approvals().type -> {
                    setFilterState(ManageTeamsFilterState.Approvals())
                }

                ManageTeamsFilterState.Teams().type -> {
                    setFilterState(ManageTeamsFilterState.Teams())
                }

                else -> setFilterState(ManageTeamsFilterState.Courses())
            }
        }
    }

    /**
     * Routes five view-model events to navigation: team due dates, course search, course detail,
     * team detail and team search.
     */
    private fun fieldReportingNavigationObserver() {
        fieldReportingViewModel.handleTeamDueDateClickEvent.observe(
            viewLifecycleOwner,
            EventObserver { teamDetails ->
                navigate(
                    LearningFragmentDirections.actionTrainingTabToTeamDueDatesFragment(
                        teamDetails
                    )
                )
            }
        )
        fieldReportingViewModel.handleCourseSearchEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                navigateToCourseSearchFragment()
            }
        )
        fieldReportingViewModel.handleCourseSelectedEvent.observe(
            viewLifecycleOwner,
            EventObserver { courseDetails ->
                navigateToCourseDetailActivity(courseDetails)
            }
        )
        // The team id and manager flag are stored before navigating, so the team-detail
        // destination can read them from the shared view model.
        fieldReportingViewModel.handleTeamSelectedEvent.observe(
            viewLifecycleOwner,
            EventObserver { teamDetails ->
                learningViewModel.storeTeamId(teamDetails.teamDetails.teamId)
                // The flag is true only when the team's role string equals Role.MANAGER.role;
                // supervisors and a missing role give false.
                learningViewModel.setManagerStatus(teamDetails.role == Role.MANAGER.role)
                navigateToTeamDetailFragment(teamDetails)
            }
        )
        fieldReportingViewModel.handleTeamSearchEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                navigateToTeamSearchFragment()
            }
        )
    }

    private fun navigateToCourseDetailActivity(courseDetails: FieldReportCourseDetails) {
        navigate(
            LearningFragmentDirections.actionTrainingTabToReportingCourseDetailsFragment(
                courseDetails
            )
        )
    }

    private fun navigateToTeamDetailFragment(teamDetails: FieldReportTeamDetailsWithRole) {
        navigate(
            LearningFragmentDirections.actionTrainingTabToReportingTeamDetailsFragment(
                teamDetails
            )
        )
    }

    private fun navigateToCourseSearchFragment() {
        navigate(LearningFragmentDirections.actionTrainingTabToReportingCoursesSearchFragment())
    }

    private fun navigateToTeamSearchFragment() {
        navigate(LearningFragmentDirections.actionTrainingTabToReportingTeamsSearchFragment())
    }

    // Navigates only if the current destination knows the action, so repeated events are ignored
    fun navigate(destination: NavDirections) = findNavController().run {
        currentDestination?.getAction(destination.actionId)?.let {
            navigate(destination)
        }
    }
}

/**
 * Renders one approval row through view binding; the update block runs on every recomposition,
 * rewriting the text, unread dot and click listener.
 */
@androidx.compose.runtime.Composable
fun ApprovalItem(
    approvalWithSeenState: ApprovalsSeenStateData,
    onItemClick: (ApprovalsSeenStateData) -> Unit
) {
    val context = LocalContext.current
    AndroidViewBinding(
        factory = CriticalAlertsItemBinding::inflate
    ) {
        // An alert update supplies an HTML-formatted message and the alert's own date.
        approvalWithSeenState.update?.let {
            alertMessage.text = FormatHtmlString.fromHtml(
                it.getCriticalMessage(context.resources)
            )
            alertDate.text = CourseDetailsUtils().getFormattedTimeFromLong(it.date.time)
        }
        // If an item had both an update and ugcData, this block runs second, so its message and
        // date would win.
        approvalWithSeenState.ugcData?.let {
            alertMessage.text =
                if (it.stepsData.size > 1) context.getString(
                    R.string.ugc_approvals_multiple_steps_message,
                    it.learnerName
                ) else context.getString(R.string.ugc_approvals_step_message, it.learnerName)


            // Takes the last step that has a timestamp; for steps timed [t1, none, t3] it shows
            // t3, and when no step has one, null is passed to the formatter.
            alertDate.text = CourseDetailsUtils().getFormattedTimeFromLong(
                it.stepsData.filter { step -> step.lastUpdatedTime != null }.lastOrNull()?.lastUpdatedTime?.toDate()?.time
            )
        }

        // The unread dot is visible only for items not yet seen.
        circleIcon.visibility =
            if (approvalWithSeenState.seenState) View.GONE else View.VISIBLE

        root.setOnClickListener { onItemClick(approvalWithSeenState) }
    }
}

/**
 * Draws the segment toggle above an AnimatedContent keyed on the filter type, which swaps among
 * the teams list, the courses list and the approval list.
 */
@SuppressLint("UnusedContentLambdaTargetStateParameter")
@OptIn(ExperimentalFoundationApi::class)
@androidx.compose.runtime.Composable
fun ManageScreen(
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel,
    isPhone: Boolean,
    toggleState: String,
    shouldShowApproval: Boolean,
    enabled: Boolean,
    approvalListLoadingState: NetworkState,
    approvalData: List<ApprovalsSeenStateData>? = null,
    refreshApprovalList: () -> Unit,
    padding: PaddingValues,
    onToggleStateChange: (Boolean, Int) -> Unit,
    onApprovalItemClick: (ApprovalsSeenStateData) -> Unit
) {
    // A null value counts as due dates enabled, the same as the initial value.
    val dueDateEnabled = fieldReportingViewModel.dueDatesEnabled.observeAsState(true).value ?: true
    Column(
        modifier = Modifier.padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DisplayManageTeamsToggleButtons(
            toggleState,
            shouldShowApproval
        ) {
            // Forwards shouldShowApproval along with the tapped index, so the fragment can map the
            // index to the right segment layout.
            onToggleStateChange(shouldShowApproval, it)
        }

        AnimatedContent(
            targetState = toggleState
        ) {
            // The teams and courses types are matched explicitly; any other value, including the
            // approvals type, shows the approval list.
            when (it) {
                FieldReportType.TEAMS.type -> {
                    TeamsListView(
                        fieldReportingViewModel,
                        learningViewModel,
                        isPhone,
                        dueDateEnabled,
                        enabled
                    )
                }

                FieldReportType.COURSES.type -> {
                    CoursesListView(
                        fieldReportingViewModel,
                        isPhone,
                        dueDateEnabled,
                        enabled
                    )

                }

                else -> {
                    ApprovalList(
                        approvalData,
                        approvalListLoadingState,
                        onApprovalItemClick,
                        refreshApprovalList
                    )
                }
            }
        }
    }
}

/**
 * Stacks an optional search view above the supplied settings content; with showSearch false, only
 * the content is drawn.
 */
@androidx.compose.runtime.Composable
private fun SettingsWithSearch(
    showSearch: Boolean,
    deviceConnected: Boolean,
    onSearchClick: () -> Unit,
    searchHint: Int,
    searchViewData: SearchViewInterface,
    content: @androidx.compose.runtime.Composable () -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (showSearch) {
            DisplaySearchView(
                false,
                deviceConnected,
                searchViewData = searchViewData,
                onClick = onSearchClick,
                searchHint = searchHint
            )
        }
        Box(
            modifier = Modifier
        ) {
            content()
        }
    }
}

/**
 * Binds the generic search header to the team search actions, and passes enabled as the
 * connectivity flag as well as to the settings.
 */
@androidx.compose.runtime.Composable
internal fun TeamSettingsWithSearch(
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    showSearch: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    SettingsWithSearch(
        showSearch = showSearch,
        deviceConnected = enabled,
        onSearchClick = fieldReportingViewModel::showTeamSearch,
        searchHint = R.string.search_hint_teams,
        searchViewData = object : SearchViewInterface {
            // Each query change is pushed to the view model as typed, so the team query there
            // always mirrors the field.
            override fun setSearchQuery(query: String) {
                fieldReportingViewModel.setTeamSearchQuery(query)
            }
        }
    ) {
        TeamReportingSettings(fieldReportingViewModel, isPhone, dueDateEnabled, enabled)

    }
}

/**
 * The course variant of the search header; unlike the team variant, it reads dueDatesEnabled
 * itself instead of taking it as a parameter.
 */
@androidx.compose.runtime.Composable
internal fun CourseSettingsWithSearch(
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    showSearch: Boolean
) {
    SettingsWithSearch(
        showSearch = showSearch,
        deviceConnected = enabled,
        onSearchClick = { fieldReportingViewModel.showCourseSearch() },
        searchHint = R.string.search_hint_courses,
        searchViewData = object : SearchViewInterface {
            override fun setSearchQuery(query: String) {
                fieldReportingViewModel.setCourseSearchQuery(query)
            }
        }
    ) {
        // Defaults to true, and a null emission also counts as enabled.
        val antiSpamDueDate = fieldReportingViewModel.dueDatesEnabled.observeAsState(true).value ?: true
        CourseReportingSettings(fieldReportingViewModel, isPhone, antiSpamDueDate, enabled)
    }
}

/**
 * Swipe-to-refresh list of paged teams: pulling sets the refreshing flag, and
 * DisplayPagingTeamsList clears it once the refresh load state settles.
 */
@androidx.compose.runtime.Composable
fun TeamsListView(
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    // The paging flow is collected into LazyPagingItems, which drive both the rows and the
    // load-state branches below.
    val lazyPagingItems = fieldReportingViewModel.reportingTeams.collectAsLazyPagingItems()
    val isRefreshing by fieldReportingViewModel.fieldReportTeamsIsRefreshing.collectAsState()

    Box {
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing),
            onRefresh = {
                fieldReportingViewModel.fieldReportTeamsIsRefreshing.value = true
                if (fieldReportingViewModel.fieldReportingTeamQueryData.value != null) {
                    lazyPagingItems.refresh()
                }
            },
            indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) }
        ) {
            DisplayPagingTeamsList(
                lazyPagingItems, fieldReportingViewModel, learningViewModel, isPhone, dueDateEnabled, enabled
            )
        }
    }
}

@androidx.compose.runtime.Composable
fun CoursesListView(
    fieldReportingViewModel: FieldReportingViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    // Same flow as the teams list, using the courses paging flow and its own refreshing flag.
    val lazyPagingItems = fieldReportingViewModel.reportingCourses.collectAsLazyPagingItems()
    val isRefreshing by fieldReportingViewModel.fieldReportCoursesIsRefreshing.collectAsState()

    Box {
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing),
            onRefresh = {
                fieldReportingViewModel.fieldReportCoursesIsRefreshing.value = true
                if (fieldReportingViewModel.fieldReportingCoursesQueryData.value != null) {
                    lazyPagingItems.refresh()
                }
            },
            indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) }
        ) {
            DisplayPagingCoursesList(
                lazyPagingItems = lazyPagingItems,
                fieldReportingViewModel = fieldReportingViewModel,
                onCourseSelected = CourseSelectedHandler(fieldReportingViewModel),
                onDueDatesClick = CourseDueDateHandler(fieldReportingViewModel),
                isPhone, dueDateEnabled, enabled
            )
        }
    }
}

/**
 * Draws the paged team rows with a sticky settings header, then adds at most one status row chosen
 * from the refresh and append load states.
 */
@OptIn(ExperimentalFoundationApi::class)
@androidx.compose.runtime.Composable
fun DisplayPagingTeamsList(
    lazyPagingItems: LazyPagingItems<FieldReportTeamDetailsWithHiddenCompletion>,
    fieldReportingViewModel: FieldReportingViewModel,
    learningViewModel: LearningViewModel,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean,

) {
    LazyColumn(
        Modifier.testTag("manageTeamsList"),
        contentPadding = PaddingValues(
            dimensionResource(R.dimen.margin_8dp)
        )
    ) {
        // Header and items only while the refresh is neither loading nor failed
        if (lazyPagingItems.loadState.refresh !is LoadState.Loading && lazyPagingItems.loadState.refresh !is LoadState.Error) {
            // A constant key works because the teams and courses lists are separate LazyColumns,
            // each with one header.
            stickyHeader(key = "sticky") {
                TeamSettingsStickyHeader(fieldReportingViewModel, isPhone, lazyPagingItems, dueDateEnabled, enabled).Content(this)
            }
            // Keying by teamId keeps row state attached to the same team across reloads;
            // LazyColumn requires keys to be unique, so a duplicated teamId throws.
            itemsIndexed(lazyPagingItems, key = { _, team -> team.teamId }) { index, team ->
                TeamItemContent(
                    dueDateEnabled, enabled, fieldReportingViewModel, learningViewModel
                ).Content(this, index, team)
            }
        }

        // Load states
        when {
            // Branches are checked in order; every branch except loading clears the refreshing
            // flag, which stops the swipe indicator.
            lazyPagingItems.loadState.refresh is LoadState.Loading -> {
                item {
                    DisplayLoadingView()
                }
            }

            lazyPagingItems.loadState.refresh is LoadState.Error -> {
                fieldReportingViewModel.fieldReportTeamsIsRefreshing.value = false
                item {
                    UhOhError()
                }
            }

            // For example, a finished refresh with 0 items and no append error shows the
            // no-results row, while a finished refresh with items adds no status row.
            lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.loadState.append !is LoadState.Error -> {
                fieldReportingViewModel.fieldReportTeamsIsRefreshing.value = false
                if (lazyPagingItems.itemCount == 0) {
                    item {
                        DisplayNoResultsView()
                    }
                }
            }

            // Reached only when the refresh succeeded but a later page failed, so the loaded rows
            // stay and an error row is added below them.
            lazyPagingItems.loadState.append is LoadState.Error -> {
                //Error state
                fieldReportingViewModel.fieldReportTeamsIsRefreshing.value = false
                item {
                    UhOhError()
                }
            }
        }
    }
}

/**
 * Course counterpart of DisplayPagingTeamsList, with the same header, item and load-state rules
 * but a different refreshing flag.
 */
@OptIn(ExperimentalFoundationApi::class)
@androidx.compose.runtime.Composable
fun DisplayPagingCoursesList(
    lazyPagingItems: LazyPagingItems<FieldReportCourseDetails>,
    fieldReportingViewModel: FieldReportingViewModel,
    onCourseSelected: (FieldReportCourseDetails) -> Unit,
    onDueDatesClick: (FieldReportCourseDetails) -> Unit,
    isPhone: Boolean,
    dueDateEnabled: Boolean,
    enabled: Boolean
) {
    LazyColumn(
        Modifier.testTag("manageCoursesList"),
        contentPadding = PaddingValues(
            dimensionResource(R.dimen.margin_8dp)
        )
    ) {
        if (lazyPagingItems.loadState.refresh !is LoadState.Loading && lazyPagingItems.loadState.refresh !is LoadState.Error) {
            stickyHeader(key = "sticky") {
                CourseSettingsStickyHeader(lazyPagingItems, fieldReportingViewModel, isPhone, enabled).Content(this)
            }

            // No key is given, so rows are identified by position, and their state follows the
            // index rather than the course.
            itemsIndexed(lazyPagingItems) { index, course ->
                CourseItemContent(
                    dueDateEnabled, enabled, onCourseSelected, onDueDatesClick
                ).Content(this, index, course)
            }
        }

        // Load states
        when {
            lazyPagingItems.loadState.refresh is LoadState.Loading -> {
                item {
                    DisplayLoadingView()
                }
            }

            lazyPagingItems.loadState.refresh is LoadState.Error -> {
                fieldReportingViewModel.fieldReportCoursesIsRefreshing.value = false

                item {
                    UhOhError()
                }
            }

            // An empty but finished refresh shows the no-results row; the refreshing flag is
            // cleared here as in the error branches.
            lazyPagingItems.loadState.refresh is LoadState.NotLoading && lazyPagingItems.loadState.append !is LoadState.Error -> {
                fieldReportingViewModel.fieldReportCoursesIsRefreshing.value = false

                if (lazyPagingItems.itemCount == 0) {
                    item {
                        DisplayNoResultsView()
                    }
                }
            }

            // A failed append keeps the loaded courses and adds an error row after them.
            lazyPagingItems.loadState.append is LoadState.Error -> {
                //Error state
                fieldReportingViewModel.fieldReportCoursesIsRefreshing.value = false
                item {
                    UhOhError()
                }
            }
        }
    }
}

/**
 * Draws one team card; a null team, such as a paging placeholder, draws nothing.
 */
@androidx.compose.runtime.Composable
internal fun ShowTeamItem(
    team: FieldReportTeamDetailsWithHiddenCompletion?,
    dueDateEnabled: Boolean,
    enabled: Boolean,
    onTeamsDueDateCardSelectedSelected: (TeamDetails) -> Unit,
    onTeamSelected: (FieldReportTeamDetailsWithHiddenCompletion, String?) -> Unit,
    role: TeamsFeatureRole?
) {
    if (team != null) {
        TeamItemCard(team, dueDateEnabled, enabled,
            {
                // The due-dates callback receives only the team id and name, wrapped in a
                // TeamDetails.
                onTeamsDueDateCardSelectedSelected(TeamDetails(team.teamId, team.teamName))
            }, {
                // The role is looked up by teamId in the ManagerOrSupervisor role's teams; any
                // other role type or an unknown team passes null.
                onTeamSelected(team, if (role is TeamsFeatureRole.ManagerOrSupervisor) role.teams[team.teamId]?.role else null)
            })
    }
}
