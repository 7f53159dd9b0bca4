/*
 * Shows a team's course due dates as a Compose screen inside a fragment, with a modal bottom sheet
 * that offers sort, filter or per-course actions. onViewCreated builds the view model from the
 * navigation arguments, organization features and the reporting repository, and starts feeding it
 * connectivity, the current account and refresh requests. The content set in onCreateView keeps
 * whether the sheet is open and which sheet to show, and passes open and close lambdas down to the
 * toolbar, list and sheet. Delete and mark-complete events either open a separate screen that asks
 * for a reason or call the view model directly, depending on an organization setting. When the
 * saved-state flag "should_refresh_list" on this back stack entry turns true, the list refreshes
 * once.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.ScreenType
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.fieldReportPastDueFilters
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayTeamDueDatesData
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowFilterOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowMoreOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowSortOptions
import com.dalnotix.android.axis.learning.teamCoursesDueDatesSortOptions
import com.dalnotix.android.axis.learning.viewmodel.TeamDueDatesViewModelProviderFactory
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.withShadow
import theme.AppTheme

/**
 * The opt-in is needed because ModalBottomSheet, rememberModalBottomSheetState and TopAppBar are
 * experimental Material 3 APIs.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
class TeamsDueDatesFragment : Fragment() {
    /**
     * Supplies teamDetails, which onViewCreated hands to the view model factory.
     */
    private val args: TeamsDueDatesFragmentArgs by navArgs()
    /**
     * Assigned only in onViewCreated, and every composable below reads it, so it must be set
     * before any of them composes.
     */
    private lateinit var teamsDueDatesViewModel: TeamsDueDatesViewModel

    /**
     * Navigation bar height. Needed to offset ModalBottomSheet properly.
     */
    private var navigationBarHeight: Int? = null
    /**
     * getRootWindowInsets returns null while the decor view is not attached, so the height can
     * stay null here; the sheet then falls back to a bottom inset of 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = requireActivity().window.decorView
        val rootInsets = ViewCompat.getRootWindowInsets(window)
        navigationBarHeight = rootInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view lifecycle is destroyed rather
            // than when the view is detached, so it follows the view and not the fragment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Only the Compact window size class counts as a phone; medium and expanded widths
                // use the tablet layout.
                val isPhone = requireActivity().rememberWindowSizeClass() == WindowSize.Compact
                val networkMonitor = DalnotixApplication.get(context).networkMonitor
                val appState = rememberConnectivityAppState(networkMonitor = networkMonitor)
                // This online flag is read only by the composables; the view model gets its own
                // connectivity updates from onViewCreated.
                val isOnline by appState.isOnline.collectAsStateWithLifecycle()
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // The open flag is saved, so an open sheet is still open after a configuration
                // change, while the sheet type is kept only in memory.
                var isBottomSheetShown by rememberSaveable { mutableStateOf(false) }
                var currentBottomSheet by remember { mutableStateOf(BottomSheetType.SORT_OPTIONS) }
                // openSheet records which content to show and then raises the flag; closeSheet
                // only lowers the flag and leaves the last type in place.
                val openSheet: (BottomSheetType) -> Unit = { bottomSheetType ->
                    currentBottomSheet = bottomSheetType
                    isBottomSheetShown = true
                }
                val closeSheet: () -> Unit = {
                    isBottomSheetShown = false
                }
                SetupMoreSettingsObserver(this)
                TeamDueDatesComposable(
                    sheetState, isPhone, isOnline, currentBottomSheet, openSheet, closeSheet, isBottomSheetShown
                )
            }
        }
    }

    @Composable
    private fun SetupMoreSettingsObserver(composeView: ComposeView) {
        // Treated as false until the LiveData emits, so early delete or mark-complete events go
        // straight to the view model.
        val isManagerActionReasonEnabled = teamsDueDatesViewModel.isManagerActionReasonEnabled().observeAsState(false)
        teamsDueDatesViewModel.apply {
            // When reasons are required, the delete opens the reason screen in DELETE mode with an
            // empty team id and comments not required, and this composition is disposed right away
            // instead of when the view lifecycle ends.
            deleteCourse.observe(viewLifecycleOwner, EventObserver {
                if (isManagerActionReasonEnabled.value) {
                    val directions = TeamsDueDatesFragmentDirections
                        .actionReportingTeamDueDatesFragmentToMarkCompleteFragment(
                            screenType = ScreenType.DELETE,
                            teamId = "",
                            courseId = it.teamCourseData.assignedCourseId,
                            courseName = it.teamCourseData.courseName,
                            learnerName = it.learnerName,
                            requireComments = false
                        )
                    findNavController().navigate(
                        directions
                    )
                    composeView.disposeComposition()
                } else {
                    // Without the reason setting, the course is deleted at once by its assigned
                    // course id, with no extra screen.
                    deleteCourse(it.teamCourseData.assignedCourseId)
                }
            })
            // Follows the same choice as delete, but in MARK_COMPLETE mode; the direct path passes
            // the whole event payload, not just the course id.
            courseDetailsMarkComplete.observe(
                viewLifecycleOwner,
                EventObserver {
                    if (isManagerActionReasonEnabled.value) {
                        findNavController().navigate(
                            TeamsDueDatesFragmentDirections
                                .actionReportingTeamDueDatesFragmentToMarkCompleteFragment(
                                    screenType = ScreenType.MARK_COMPLETE,
                                    teamId = "",
                                    courseId = it.teamCourseData.assignedCourseId,
                                    courseName = it.teamCourseData.courseName,
                                    learnerName = it.learnerName,
                                    requireComments = false
                                )
                        )
                        composeView.disposeComposition()
                    } else {
                        markCompleteCourse(it)
                    }
                }
            )
        }
    }

    @Composable
    private fun TeamDueDatesComposable(
        sheetState: SheetState,
        isPhone: Boolean,
        isOnline: Boolean,
        bottomSheetType: BottomSheetType,
        openSheet: (BottomSheetType) -> Unit,
        closeSheet: () -> Unit,
        isBottomSheetShown: Boolean
    ) {
        // Back first closes an open sheet, and only navigates up when no sheet is showing.
        BackHandler {
            if (isBottomSheetShown) {
                closeSheet()
            } else {
                findNavController().navigateUp()
            }
        }
        AppTheme {
            ShowLearnerDetails(isPhone, isOnline, openSheet)
            if (isBottomSheetShown) {
                // The sheet exists only while the flag is true; a swipe or a scrim tap calls
                // closeSheet so the flag and the sheet stay in step.
                ModalBottomSheet(
                    onDismissRequest = closeSheet,
                    sheetState = sheetState,
                    containerColor = colorResource(id = R.color.white),
                    windowInsets = WindowInsets(bottom = navigationBarHeight ?: 0),
                ) {
                    BottomSheetLayout(bottomSheetType, isPhone, closeSheet)
                }
            }
        }
    }

    @Composable
    fun BottomSheetLayout(
        bottomSheetType: BottomSheetType,
        isPhone: Boolean,
        closeSheet: () -> Unit,
    ) {
        // Until the view model emits, the sheet shows ascending by completion, all past-due
        // courses, and no mark-complete option.
        val sortOption by teamsDueDatesViewModel.sortOption.observeAsState(initial = FieldReportSortOption.ASCENDING_BY_COMPLETION)
        val filterType by teamsDueDatesViewModel.filterType.observeAsState(initial = FieldReportCourseTypeFilter.AllPastDue)
        val shouldShowMarkCompleteOption by teamsDueDatesViewModel.shouldShowMarkCompleteOption.observeAsState(initial = false)
        when (bottomSheetType) {
            BottomSheetType.SORT_OPTIONS -> {
                // Each choice is sent to the view model and then the sheet closes, so one tap both
                // applies and dismisses.
                ShowSortOptions(
                    sortOption = sortOption,
                    sortOptions = teamCoursesDueDatesSortOptions,
                    onSelect = { fieldReportSortOption ->
                        teamsDueDatesViewModel.sortOptionSelected(fieldReportSortOption)
                        closeSheet()
                    }
                )
            }

            BottomSheetType.FILTER_OPTIONS -> {
                // The past-due filter collection is converted to an array because
                // ShowFilterOptions takes one.
                ShowFilterOptions(
                    filterOption = filterType,
                    filterOptions = fieldReportPastDueFilters.toTypedArray(),
                    onSelect = { fieldReportCourseTypeFilter ->
                        teamsDueDatesViewModel.filterOptionSelected(fieldReportCourseTypeFilter)
                        closeSheet()
                    }
                )
            }

            BottomSheetType.MORE_OPTIONS -> {
                // The actions apply to whatever moreSelection holds; if it is null, nothing is
                // sent, but the sheet still closes.
                ShowMoreOptions(isPhone, shouldShowMarkCompleteOption,
                    onSelect = { fieldReportMoreOption ->
                        when (fieldReportMoreOption) {
                            ManagerActionMoreOption.DELETE -> {
                                teamsDueDatesViewModel.moreSelection.value?.let {
                                    teamsDueDatesViewModel.deleteOptionSelected(it)
                                }
                            }

                            ManagerActionMoreOption.MARK_COMPLETE -> {
                                teamsDueDatesViewModel.moreSelection.value?.let {
                                    teamsDueDatesViewModel.markCompleteOptionSelected(it)
                                }
                            }

                            else ->  {}
                        }
                        closeSheet()
                    })
            }

            else -> {}
        }
    }

    /**
     * Displays the complete Team Due Dates page with toolbar and content
     * @param isPhone Boolean indicating if the device is a phone or tablet
     * @param isOnline Boolean indicating connectivity status
     * @param openSheet Lambda to open the bottom sheet
     */
    @Composable
    private fun ShowLearnerDetails(
        isPhone: Boolean,
        isOnline: Boolean,
        openSheet: (BottomSheetType) -> Unit
    ) {
        // The top bar's back arrow navigates up directly, and innerPadding is passed on so the
        // list starts below the bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text = stringResource(R.string.due_dates_course_details_title)) },
                    modifier = Modifier.withShadow(),
                    navigationIcon = {
                        IconButton(
                            onClick = { findNavController().navigateUp() }
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Default.ArrowBack,
                                contentDescription = stringResource(R.string.go_back)
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.White
                    )
                )
            },
            containerColor = colorResource(id = R.color.white)
        ) { innerPadding ->
            DisplayTeamDueDatesData(
                teamsDueDatesViewModel = teamsDueDatesViewModel,
                isPhone = isPhone,
                padding = innerPadding,
                enabled = isOnline,
                openSheet = openSheet
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model is scoped to this fragment, so it survives configuration changes, and it
        // gets the team from the navigation arguments.
        val orgFeatures = OrgFeaturesLiveData.get(requireContext())
        val team = args.teamDetails
        // The cast throws ClassCastException if the locator returns a repository of a different
        // type for REPORTING.
        val repository = ServiceLocator.instance(requireContext())
            .getRepository(DalnotixRepository.Type.REPORTING) as ReportingRepository
        val viewModelFactory =
            TeamDueDatesViewModelProviderFactory(this, team, orgFeatures, repository)
        teamsDueDatesViewModel =
            ViewModelProvider(
                this,
                viewModelFactory
            )[TeamsDueDatesViewModel::class.java]


        // The observation is bound to the view lifecycle, so connectivity updates stop when the
        // view is destroyed.
        val connectionStateMonitor = ConnectionStateMonitor(requireActivity())
        connectionStateMonitor.observe(viewLifecycleOwner) { isConnected ->
            teamsDueDatesViewModel.setInternetConnection(isConnected)
        }
        // The account is passed as null when there is no API context.
        teamsDueDatesViewModel.setCurrentAccount(AppServices.getInstance().apiContext?.account)

        // Observe the "should_refresh_list" flag in the back stack entry's SavedStateHandle.
        // If it is true, refresh the list and reset the flag to false.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>("should_refresh_list")
            ?.apply {
                // Writing false re-delivers the value to this observer, which ignores it, so each
                // true triggers exactly one refresh.
                observe(viewLifecycleOwner) { shouldRefreshList ->
                    if (shouldRefreshList) {
                        teamsDueDatesViewModel.refreshList()
                        this.value = false
                    }
                }
            }
    }
}
