/*
 * Shows one team member's course report as a Compose screen inside a fragment, with modal bottom
 * sheets for sorting, filtering and per-course actions. onViewCreated builds the ViewModel from
 * the navigation arguments, and the Compose content set in onCreateView reads that ViewModel, so
 * it must be assigned before the content first composes. Two pieces of state decide which sheet is
 * on screen: bottomSheetShown and currentBottomSheet, both set by openSheet and cleared by
 * closeSheet. Sheet choices go to the ViewModel and then close the sheet. Delete and mark-complete
 * events either open the reason screen or act at once, and in both cases they ask the previous
 * screen to refresh its members.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.ScreenType
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFiltersWithoutDueDate
import com.dalnotix.android.axis.learning.fieldReportPastDueFilters
import com.dalnotix.android.axis.learning.learnerDetailsSortOptions
import com.dalnotix.android.axis.learning.learnerDetailsSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLearnerScreenData
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowFilterOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowMoreOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowSortOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.logSortFilterOptionEvent
import com.dalnotix.android.axis.learning.viewmodel.LearnerDetailsViewModelProviderFactory
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.withShadow
import com.dalnotix.android.utils.EventObserver
import theme.AppTheme

class LearnerDetailsFragment : Fragment() {
    /**
     * Bottom inset of the system navigation bar, read once in onCreate and used as the sheet's
     * bottom window inset. It stays null when the root insets are not yet available, and the sheet
     * then uses 0.
     */
    private var navigationBarHeight: Int? = null

    /**
     * Assigned in onViewCreated. Any composable that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var learnerDetailsViewModel: LearnerDetailsViewModel

    private val args: LearnerDetailsFragmentArgs by navArgs()

    /**
     * Puts the main screen and the optional modal sheet together, and routes system back so that
     * an open sheet is closed before the screen is left.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun LearnerDetailsComposable(
        sheetState: SheetState,
        sortOption: FieldReportSortOption,
        filterOption: FieldReportCourseTypeFilter,
        isPhone: Boolean,
        enabled: Boolean,
        currentBottomSheet: BottomSheetType,
        openSheet: (BottomSheetType) -> Unit,
        bottomSheetShown: MutableState<Boolean>,
    ) {
        // Keyed on the state object, so recompositions reuse the same lambda as long as the same
        // MutableState is passed in.
        val closeSheet = remember(bottomSheetShown) { { bottomSheetShown.value = false } }
        // Back with a sheet open only hides the sheet. Only when no sheet is shown does it pop
        // this destination.
        BackHandler {
            if (bottomSheetShown.value) {
                closeSheet()
            } else {
                findNavController().navigateUp()
            }
        }
        AppTheme {
            ShowLearnerDetails(
                isPhone,
                enabled,
                openSheet,
            )

            // The sheet exists in the composition only while the flag is true. Dismissing it by
            // swipe or scrim goes through closeSheet, which sets the flag to false and removes it.
            if (bottomSheetShown.value) {
                ModalBottomSheet(
                    onDismissRequest = closeSheet,
                    sheetState = sheetState,
                    containerColor = colorResource(id = R.color.white),
                    windowInsets = WindowInsets(0, 0, 0, navigationBarHeight ?: 0),
                ) {
                    // currentBottomSheet was set by openSheet just before the flag went true, so
                    // the layout matches the button that opened it.
                    BottomSheetLayout(currentBottomSheet, sortOption, filterOption, isPhone, closeSheet)
                }
            }
        }
    }

    /**
     * Top bar plus the report list. The title is the due-dates string when args.dueItems is true,
     * otherwise the team name from the arguments.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ShowLearnerDetails(
        isPhone: Boolean,
        enabled: Boolean,
        openSheet: (BottomSheetType) -> Unit,
    ) {
        val containerColor = colorResource(id = R.color.white)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = if (args.dueItems) stringResource(R.string.due_dates_title) else args.teamName,
                            color = colorResource(R.color.neutral_900),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    },
                    modifier = Modifier.withShadow(),
                    navigationIcon = {
                        IconButton(onClick = { findNavController().navigateUp() }) {
                            Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
                )
            },
            containerColor = containerColor,
            content = { padding ->
                DisplayLearnerScreenData(
                    learnerDetailsViewModel,
                    isPhone,
                    args.dueItems,
                    enabled,
                    padding,
                    openSheet,
                )
            }
        )
    }

    /**
     * Picks the sort map and the filter list from the org's due-date setting and from
     * args.dueItems, then shows the content for the requested sheet type.
     */
    @Composable
    fun BottomSheetLayout(
        bottomSheetType: BottomSheetType,
        sortOption: FieldReportSortOption,
        filterOption: FieldReportCourseTypeFilter,
        isPhone: Boolean,
        closeSheet: () -> Unit,
    ) {
        // Starts as true until the LiveData emits, so the first frame can list due-date sort
        // options even for orgs without them.
        val dueDatesEnabled by learnerDetailsViewModel.dueDatesEnabled.observeAsState(true)
        val sortFilterOptions =
            if (dueDatesEnabled) learnerDetailsSortOptions
            else learnerDetailsSortOptionsWithoutDueDate
        val showMarkComplete by learnerDetailsViewModel.shouldShowMarkCompleteOption.observeAsState(false)
        // Assigned in every branch below. Only the past-due case skips analytics. Examples: due
        // dates on and dueItems true gives past-due filters and no logging; due dates on and
        // dueItems false gives course-type filters with logging; due dates off gives filters
        // without due date, with logging, whatever dueItems is.
        val trackMetrics: Boolean
        val filters: Array<FieldReportCourseTypeFilter> =
            if (dueDatesEnabled && args.dueItems) {
                trackMetrics = false
                fieldReportPastDueFilters.toTypedArray()
            } else if (dueDatesEnabled && !args.dueItems) {
                trackMetrics = true
                fieldReportCourseTypeFilters.toTypedArray()
            } else {
                trackMetrics = true
                fieldReportCourseTypeFiltersWithoutDueDate.toTypedArray()
            }
        // Any other BottomSheetType value renders nothing inside the sheet.
        when (bottomSheetType) {
            BottomSheetType.SORT_OPTIONS -> {
                ShowSortOptions(
                    sortOption,
                    sortFilterOptions,
                ) { selectedOption ->
                    onSortOptionSelected(
                        trackMetrics,
                        sortFilterOptions,
                        selectedOption,
                        filterOption,
                        closeSheet
                    )
                }
            }
            BottomSheetType.FILTER_OPTIONS -> {
                ShowFilterOptions(filterOption, filters) { selectedOption ->
                    onFilterOptionSelected(
                        trackMetrics,
                        sortFilterOptions,
                        sortOption,
                        selectedOption,
                        closeSheet
                    )
                }
            }
            BottomSheetType.MORE_OPTIONS -> {
                ShowMoreOptions(
                    isPhone,
                    showMarkComplete,
                ) { fieldReportMoreOption ->
                    when (fieldReportMoreOption) {
                        ManagerActionMoreOption.MARK_COMPLETE -> {
                            // Acts on the course stored in moreSelection. If none is stored,
                            // nothing is sent to the ViewModel, but the sheet still closes below.
                            learnerDetailsViewModel.moreSelection.value?.let {
                                learnerDetailsViewModel.markCompleteOptionSelected(it)
                            }
                        }
                        ManagerActionMoreOption.DELETE -> {
                            learnerDetailsViewModel.moreSelection.value?.let {
                                learnerDetailsViewModel.deleteOptionsSelected(it)
                            }
                        }
                        else -> Unit
                    }
                    // Runs after every choice, including ones the when ignores, so picking any
                    // option hides the sheet.
                    closeSheet()
                }
            }
            else -> Unit
        }
    }

    /**
     * Logs the new filter together with the current sort, if logging applies. It then hands the
     * filter to the ViewModel and closes the sheet, in that order.
     */
    private fun onFilterOptionSelected(
        logEvent: Boolean,
        sortOptions: Map<FieldReportSortOption, Int>,
        sortOption: FieldReportSortOption,
        it: FieldReportCourseTypeFilter,
        closeSheet: () -> Unit
    ) {
        if (logEvent) {
            logSortFilterOptionEvent(
                requireContext(),
                sortOptions to ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_MEMBER_SORT_FILTER_OPTION,
                sortOption,
                it
            )
        }
        learnerDetailsViewModel.learnerFilterOptionSelected(it)
        closeSheet()
    }

    /**
     * Mirror of onFilterOptionSelected: logs the chosen sort with the current filter, updates the
     * ViewModel, then closes the sheet.
     */
    private fun onSortOptionSelected(
        logEvent: Boolean,
        sortOptions: Map<FieldReportSortOption, Int>,
        it: FieldReportSortOption,
        filterOption: FieldReportCourseTypeFilter,
        closeSheet: () -> Unit
    ) {
        if (logEvent) {
            logSortFilterOptionEvent(
                requireContext(),
                sortOptions to ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_MEMBERS_MEMBER_SORT_FILTER_OPTION,
                it,
                filterOption
            )
        }
        learnerDetailsViewModel.learnerSortOptionSelected(it)
        closeSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads insets from the activity's decor view. The chain yields null when the window has
        // not dispatched insets yet.
        navigationBarHeight = ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.navigationBars())
            ?.bottom
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(
            requireContext()
        ).apply {
            // Ties disposal to the fragment's view lifecycle, so the composition ends when the
            // view is destroyed, not when the fragment is.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // A compact window width counts as a phone, and that flag is passed down to the
                // list and the more-options sheet.
                val isPhone = requireActivity().rememberWindowSizeClass() == WindowSize.Compact

                val sheetState =
                    rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // rememberSaveable keeps an open sheet open across configuration changes.
                // currentBottomSheet below uses plain remember and starts as SORT_OPTIONS each
                // time this content is composed anew.
                val bottomSheetShown = rememberSaveable { mutableStateOf(false) }

                val networkMonitor = DalnotixApplication.get(context).networkMonitor
                val connectivityState =
                    rememberConnectivityAppState(networkMonitor = networkMonitor)
                // The connectivity flow drives the enabled flag given to the screen content.
                val isOnline by connectivityState.isOnline()
                    .collectAsStateWithLifecycle()
                val currentBottomSheet = remember { mutableStateOf(BottomSheetType.SORT_OPTIONS) }
                // Fallback sort used until the ViewModel's LiveData has a value.
                val sortOption by learnerDetailsViewModel.learnerDetailsSortOption.observeAsState(FieldReportSortOption.ASCENDING_BY_DUE_DATES)
                // Fallback filter depends on the screen mode: AllPastDue for the due-items view,
                // ActiveCourses otherwise.
                val filterOption by learnerDetailsViewModel.learnerDetailsFilterOption.observeAsState(
                    if (args.dueItems) FieldReportCourseTypeFilter.AllPastDue else FieldReportCourseTypeFilter.ActiveCourses
                )
                // Sets the sheet type before raising the flag, so the sheet never opens with the
                // previous type.
                val openSheet = remember(currentBottomSheet, bottomSheetShown) {
                    { openType: BottomSheetType ->
                        currentBottomSheet.value = openType
                        bottomSheetShown.value = true
                    }
                }

                // Read inside the event observers through the State delegate, so each event sees
                // the value current at that moment, not the value at registration.
                val managerActionReasonEnabled by learnerDetailsViewModel.isManagerActionReasonEnabled.observeAsState(false)
                // Keyed on Unit, so the two observers are registered once for this composition.
                // onDispose removes them, which keeps a recreated composition from adding
                // duplicates.
                DisposableEffect(Unit) {
                val owner = viewLifecycleOwner
                learnerDetailsViewModel.learnerDetailsDeleteCourse.observe(
                    viewLifecycleOwner,
                    EventObserver { courseCompletionDetails ->
                        val previousEntry = findNavController().previousBackStackEntry
                        // When a reason is required, the delete moves to the reason screen.
                        // Otherwise the ViewModel deletes the assigned course directly.
                        if (managerActionReasonEnabled) {
                            findNavController().navigate(
                                LearnerDetailsFragmentDirections.actionLearnerDetailsFragmentToMarkCompleteFragment(
                                    ScreenType.DELETE,
                                    args.learnerDetails.teamId,
                                    courseCompletionDetails.assignedCourseId,
                                    courseCompletionDetails.courseName,
                                    args.learnerDetails.learnerName,
                                    false,
                                )
                            )
                            // Ends this ComposeView's composition right after navigating away,
                            // which also runs onDispose and removes both observers.
                            this@apply.disposeComposition()
                        } else {
                            learnerDetailsViewModel.deleteTeamCourse(courseCompletionDetails.assignedCourseId)
                        }
                        // Set in both branches, so the previous screen reloads its members
                        // whichever path handled the delete.
                        previousEntry?.savedStateHandle?.set(
                            "should_refresh_members",
                            true,
                        )
                    }
                )
                // Same flow as the delete observer, but it opens the reason screen in
                // MARK_COMPLETE mode or marks the course complete directly.
                learnerDetailsViewModel.courseDetailsMarkComplete.observe(
                    viewLifecycleOwner,
                    EventObserver { courseCompletionDetails ->
                        val previousEntry = findNavController().previousBackStackEntry
                        if (managerActionReasonEnabled) {
                            findNavController().navigate(
                                LearnerDetailsFragmentDirections.actionLearnerDetailsFragmentToMarkCompleteFragment(
                                    ScreenType.MARK_COMPLETE,
                                    args.learnerDetails.teamId,
                                    courseCompletionDetails.assignedCourseId,
                                    courseCompletionDetails.courseName,
                                    args.learnerDetails.learnerName,
                                    false,
                                )
                            )
                            this@apply.disposeComposition()
                        } else {
                            learnerDetailsViewModel.markCompleteCourse(courseCompletionDetails)
                        }
                        previousEntry?.savedStateHandle?.set(
                            "should_refresh_members",
                            true,
                        )
                    }
                )
                // Removes every observer on these two LiveData for this view lifecycle owner, not
                // only the two added above.
                onDispose {
                    learnerDetailsViewModel.learnerDetailsDeleteCourse.removeObservers(owner)
                    learnerDetailsViewModel.courseDetailsMarkComplete.removeObservers(owner)
                }
                }
                // currentBottomSheet is passed as its value, so a type change recomposes the sheet
                // layout.
                LearnerDetailsComposable(
                    sheetState = sheetState,
                    sortOption = sortOption,
                    filterOption = filterOption,
                    isPhone = isPhone,
                    enabled = isOnline,
                    currentBottomSheet = currentBottomSheet.value,
                    openSheet = openSheet,
                    bottomSheetShown = bottomSheetShown,
                )
            }
        }
    }

    /**
     * Runs after onCreateView and before the ComposeView first composes, which is what lets the
     * composables read learnerDetailsViewModel.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //create factory to inject fragment values into the ViewModel
        val app = OrgFeaturesLiveData.get(requireContext())

        val viewModelFactory = LearnerDetailsViewModelProviderFactory(
            this,
            this.args.learnerDetails.teamId,
            this.args.dueItems,
            app,
            ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.REPORTING) as ReportingRepository,
        )

        //create ViewModel
        learnerDetailsViewModel = ViewModelProvider(this, viewModelFactory)[LearnerDetailsViewModel::class.java]
        // Account may be null when the API context has none. It is passed as is.
        learnerDetailsViewModel.setCurrentAccount(AppServices.getInstance().apiContext?.account)
        // Seeds the selected learner from the navigation arguments on every view creation,
        // including after the ViewModel has survived a configuration change.
        learnerDetailsViewModel.selectedLearner.value = this.args.learnerDetails
        // Resets the refresh flag for the previous screen only when no deletion, course delete or
        // mark-complete event is pending. peekValue keeps a pending refresh request from being cleared.
        if (learnerDetailsViewModel.learnerDeleted.value?.peekValue() == null &&
            learnerDetailsViewModel.learnerDetailsDeleteCourse.value?.peekValue() == null &&
            learnerDetailsViewModel.courseDetailsMarkComplete.value?.peekValue() == null
        ) {
            findNavController().previousBackStackEntry?.savedStateHandle?.set("should_refresh_members", false)
        }

        /**
         * Observe Internet connection changes in real-time
         */
        ConnectionStateMonitor(requireActivity()).observe(viewLifecycleOwner) { isOnline ->
            learnerDetailsViewModel.setInternetConnection(isOnline)
        }

        // Screens that return here can set should_refresh_list on this entry. After a true value
        // triggers a reload, it is reset to false, so a later re-observe does not reload again.
        findNavController().currentBackStackEntry?.savedStateHandle?.let {
            val refreshRecommendationLd = it.getLiveData<Boolean>("should_refresh_list")
            refreshRecommendationLd.observe(viewLifecycleOwner) { shouldRefreshList ->
                if (shouldRefreshList) {
                    learnerDetailsViewModel.refreshList()
                    refreshRecommendationLd.value = false
                }
            }
        }
    }
}

/**
 * Same key string that the code above writes as a literal into the previous entry's
 * savedStateHandle.
 */
const val SHOULD_REFRESH_MEMBERS = "should_refresh_members"
