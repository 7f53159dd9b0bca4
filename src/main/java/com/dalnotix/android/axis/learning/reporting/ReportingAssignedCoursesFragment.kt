/*
 * Hosts a Compose screen that lists the courses assigned for one authored course and team, taken
 * from the navigation args. It shows a top bar, the course content and a modal bottom sheet for
 * sort, filter or per-card actions. Two pieces of Compose state decide whether the sheet is shown
 * and which sheet it is: opening sets the type and then shows the sheet, and closing only hides
 * it. Delete and mark-complete events from the view model either open a reason screen or go
 * straight to the model, and then set "should_refresh_courses" to true on the previous back stack
 * entry. When the view is created, that flag is reset to false unless an event is still held, and
 * the screen reloads its list whenever "should_refresh_list" becomes true on its own back stack
 * entry.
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
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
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
import com.dalnotix.android.axis.learning.reportingAssignedCourseSortOptions
import com.dalnotix.android.axis.learning.reportingAssignedCourseSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayReportingAssignedCoursesContent
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowFilterOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowMoreOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowSortOptions
import com.dalnotix.android.axis.learning.reporting.reportingViews.logSortFilterOptionEvent
import com.dalnotix.android.axis.learning.repository.ReportingAssignedCourseRepository
import com.dalnotix.android.axis.learning.viewmodel.ReportingAssignedCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.ReportingAssignedCourseViewModelProviderFactory
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.withShadow
import com.dalnotix.s9object.Account
import theme.AppTheme

@OptIn(ExperimentalMaterial3Api::class)
class ReportingAssignedCoursesFragment : Fragment() {

    /**
     * Supplies the assigned course details (course id, team id, team name, course name) and the
     * dueItems flag that switches the title, filters and logging.
     */
    val args: ReportingAssignedCoursesFragmentArgs by navArgs()
    /**
     * Scoped to the reporting_assigned_course_graph navigation graph, so every destination in that
     * graph shares one instance and it outlives this fragment while the graph stays on the back
     * stack. The factory lambda runs lazily on first access and calls requireContext, so the model
     * must not be touched before the fragment is attached.
     */
    private val model by navGraphViewModels<ReportingAssignedCourseViewModel>(R.id.reporting_assigned_course_graph) {
        ReportingAssignedCourseViewModelProviderFactory(
            this,
            args.assignedCourseDetails.authoredCourseId,
            args.assignedCourseDetails.teamId,
            args.dueItems,
            OrgFeaturesLiveData.get(requireContext()),
            ServiceLocator.instance(requireContext())
                .getRepository(DalnotixRepository.Type.ASSIGNED_COURSE_FIELD_REPORTING) as ReportingAssignedCourseRepository,
            null,
        )
    }

    /**
     * Bottom navigation bar inset in pixels, read once in onCreate. It stays null when the root
     * insets are unavailable, and the sheet then falls back to a bottom inset of 0.
     */
    private var navigationBarHeight: Int? = null
    /**
     * Current account, read in onViewCreated and handed to the model.
     */
    private var account: Account? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getRootWindowInsets returns null while the decor view is not attached, and the safe
        // calls then leave navigationBarHeight null.
        navigationBarHeight =
            ViewCompat.getRootWindowInsets(requireActivity().window.decorView)?.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            )?.bottom
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The composition is owned by this ComposeView, and the strategy below ties its disposal
        // to the view lifecycle rather than the fragment lifecycle.
        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when viewLifecycleOwner is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val windowSizeClass = requireActivity().rememberWindowSizeClass()
                // Only the Compact width class counts as a phone, and medium and expanded widths
                // get the non-phone layout.
                val isPhone = windowSizeClass == WindowSize.Compact
                val networkMonitor = DalnotixApplication.from(this@apply.context).networkMonitor
                val connectivityState = rememberConnectivityAppState(networkMonitor)

                // Online state is collected in a lifecycle-aware way and passed down as enabled,
                // so the content can react when connectivity drops.
                val enabled by connectivityState.isOnline().collectAsStateWithLifecycle()

                // skipPartiallyExpanded makes the sheet open straight to its fully expanded state.
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // rememberSaveable keeps the open flag across configuration changes, while the
                // sheet type below uses plain remember and starts again at SORT_OPTIONS after
                // recreation.
                val bottomSheetShown = rememberSaveable { mutableStateOf(false) }
                val currentBottomSheet = remember { mutableStateOf(BottomSheetType.SORT_OPTIONS) }
                // The initial value is shown until the LiveData first emits, so sorting starts as
                // ascending by due dates.
                val sortOption = model.fieldReportAssignedCoursesSortOption.observeAsState(
                    FieldReportSortOption.ASCENDING_BY_DUE_DATES
                )
                val filterOption = model.fieldReportAssignedCoursesFilterOption.observeAsState(
                    FieldReportCourseTypeFilter.ActiveCourses
                )

                // Keyed on the two state holders so the same lambda instance is reused across
                // recompositions. The type is set before the flag, so the sheet always composes
                // with the requested content.
                val openSheetFunction: (BottomSheetType) -> Unit = remember(currentBottomSheet, bottomSheetShown) {
                    { it: BottomSheetType ->
                        currentBottomSheet.value = it
                        bottomSheetShown.value = true
                    }
                }

                // Registers the observers that react to delete and mark-complete events from the
                // model.
                HandleUpdates(view = this@apply)
                AssignedCoursesComposable(
                    this@apply,
                    model,
                    sheetState,
                    sortOption.value,
                    filterOption.value,
                    isPhone,
                    enabled,
                    openSheetFunction,
                    currentBottomSheet.value,
                    bottomSheetShown,
                )
            }
        }
    }


    @Composable
    private fun AssignedCoursesComposable(
        view: ComposeView,
        model: ReportingAssignedCourseViewModel,
        sheetState: SheetState,
        sortOption: FieldReportSortOption,
        filterOption: FieldReportCourseTypeFilter,
        isPhone: Boolean,
        enabled: Boolean,
        openSheetFunction: (BottomSheetType) -> Unit,
        currentBottomSheetType: BottomSheetType,
        bottomSheetShown: MutableState<Boolean>,
    ) {
        // Hiding only flips the flag, and the ModalBottomSheet then leaves the composition because
        // it is composed only while the flag is true.
        val closeSheet = remember(bottomSheetShown) { { bottomSheetShown.value = false } }

        // Back closes an open sheet first, and only pops this destination when no sheet is shown.
        BackHandler {
            if (bottomSheetShown.value) {
                closeSheet()
            } else {
                view.findNavController().popBackStack()
            }
        }

        AppTheme {

            ShowCourseAssignmentDetails(
                isPhone,
                enabled,
                openSheetFunction,
            ) {
                // The top bar's up arrow pops the back stack directly and ignores any open sheet.
                view.findNavController().popBackStack()
            }

            if (bottomSheetShown.value) {
                // Dismissal by swipe or by tapping the scrim calls closeSheet, which keeps the
                // saved flag in sync with what is on screen.
                ModalBottomSheet(
                    onDismissRequest = closeSheet,
                    sheetState = sheetState,
                    containerColor = colorResource(R.color.white),
                    windowInsets = WindowInsets(0, 0, 0, navigationBarHeight ?: 0),
                ) {
                    BottomSheetLayout(
                        model,
                        currentBottomSheetType,
                        sortOption,
                        filterOption,
                        isPhone,
                        closeSheet,
                    )
                }
            }
        }
    }

    @Composable
    private fun ShowCourseAssignmentDetails(
        isPhone: Boolean,
        enabled: Boolean,
        onShowOptions: (BottomSheetType) -> Unit,
        navigateUp: () -> Unit,
    ) {
        // When dueItems is true the title is the due-dates string resource, otherwise it is the
        // team name from the args. Either way it is cut to one line with an ellipsis.
        Scaffold(
            topBar = {
                TopAppBar(
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
                    modifier = Modifier.withShadow(),
                    title = {
                        Text(
                            text = if (args.dueItems) {
                                stringResource(R.string.due_dates_title)
                            } else {
                                args.assignedCourseDetails.teamName
                            },
                            color = colorResource(R.color.neutral_900),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = navigateUp) {
                            // The icon has no content description.
                            Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = null,
                            )
                        }
                    }
                )
            },
            containerColor = colorResource(R.color.white),
        ) { paddingValues ->
            DisplayReportingAssignedCoursesContent(
                model,
                args.assignedCourseDetails.authoredCourseName,
                args.dueItems,
                paddingValues,
                isPhone,
                enabled,
                onShowOptions,
            )
        }
    }

    @Composable
    private fun HandleUpdates(view: ComposeView) {
        // Defaults to false until the model emits, so an event handled before the first emission
        // takes the direct model call rather than the reason screen.
        val isManagerActionReasonEnabledData = model.isManagerActionReasonEnabled.observeAsState(false)

        model.courseDetailsDeleteLearner.observe(
            viewLifecycleOwner,
            EventObserver { assignmentCardData ->
                val previousEntry = view.findNavController().previousBackStackEntry
                // With manager action reasons enabled, the delete goes through the reason screen
                // in DELETE mode, with an empty string, the assigned course id, the course name,
                // the learner name and false. Otherwise the model deletes at once.
                if (isManagerActionReasonEnabledData.value) {
                    view.findNavController().navigate(
                        ReportingAssignedCoursesFragmentDirections.actionReportingAssignedCoursesFragmentToMarkCompleteFragment(
                            ScreenType.DELETE,
                            "",
                            assignmentCardData.assignedCourseId,
                            args.assignedCourseDetails.authoredCourseName,
                            assignmentCardData.learnerName,
                            false
                        )
                    )
                    view.createComposition()
                } else {
                    model.deleteCourseLearner(assignmentCardData.assignedCourseId)
                }
                // Written on both branches, so the screen beneath learns its course list may be
                // stale. The key matches SHOULD_REFRESH_COURSES.
                previousEntry?.savedStateHandle?.set(
                    "should_refresh_courses",
                    true
                )
            }
        )

        model.courseDetailsMarkComplete.observe(
            viewLifecycleOwner,
            EventObserver { assignmentCardData ->
                val previousEntry = view.findNavController().previousBackStackEntry
                // Same split as delete: the reason screen opens in MARK_COMPLETE mode, or the
                // whole card data is passed to markCompleteCourse.
                if (isManagerActionReasonEnabledData.value) {
                    view.findNavController().navigate(
                        ReportingAssignedCoursesFragmentDirections.actionReportingAssignedCoursesFragmentToMarkCompleteFragment(
                            ScreenType.MARK_COMPLETE,
                            "",
                            assignmentCardData.assignedCourseId,
                            args.assignedCourseDetails.authoredCourseName,
                            assignmentCardData.learnerName,
                            false
                        )
                    )
                    view.createComposition()
                } else {
                    model.markCompleteCourse(assignmentCardData)
                }
                // Flags the screen beneath for a refresh whichever branch ran.
                previousEntry?.savedStateHandle?.set(
                    "should_refresh_courses",
                    true
                )
            }
        )
    }

    /**
     * Picks the option lists from the due-dates feature and the dueItems arg, then shows the sheet
     * chosen by bottomSheetType. Every selection routes back to the model and closes the sheet.
     */
    @Composable
    fun BottomSheetLayout(
        model: ReportingAssignedCourseViewModel,
        bottomSheetType: BottomSheetType,
        sortOption: FieldReportSortOption,
        filterOption: FieldReportCourseTypeFilter,
        isPhone: Boolean,
        closeSheet: () -> Unit
    ) {
        // Defaults to true until the model emits, so the due-date sort options show before the
        // feature state is known.
        val dueDatesEnabled = model.dueDatesEnabled.observeAsState(true)
        val shouldShowMarkCompleteOption =
            model.shouldShowMarkCompleteOption.observeAsState(false)
        val sortBy = if (dueDatesEnabled.value) {
            reportingAssignedCourseSortOptions
        } else {
            reportingAssignedCourseSortOptionsWithoutDueDate
        }

        // A plain local that is recomputed on each composition, and the onSelect lambdas below
        // capture its value as it stands then.
        var shouldLogEvents = true
        // Due dates on with dueItems gives past-due filters and turns logging off. Due dates on
        // without dueItems gives course-type filters. Due dates off gives the filters without due
        // date, whatever dueItems says.
        val filterOptions = if (dueDatesEnabled.value && args.dueItems) {
            shouldLogEvents = false
            fieldReportPastDueFilters.toTypedArray()
        } else if (dueDatesEnabled.value && !args.dueItems) {
            fieldReportCourseTypeFilters.toTypedArray()
        } else {
            fieldReportCourseTypeFiltersWithoutDueDate.toTypedArray()
        }

        when (bottomSheetType) {
            BottomSheetType.SORT_OPTIONS -> {
                ShowSortOptions(
                    sortOption,
                    sortBy,
                    onSelect = { option ->
                        onSortOptionSelected(shouldLogEvents, sortBy, option, filterOption, closeSheet)
                    }
                )
            }

            BottomSheetType.FILTER_OPTIONS -> {
                ShowFilterOptions(
                    filterOption,
                    filterOptions = filterOptions,
                    onSelect = { option ->
                        onFilterOptionSelected(shouldLogEvents, sortBy, sortOption, option, closeSheet)
                    }
                )
            }

            BottomSheetType.MORE_OPTIONS -> {
                ShowMoreOptions(
                    isPhone = isPhone,
                    shouldShowMarkComplete = shouldShowMarkCompleteOption.value,
                    onSelect = { option ->
                        when (option) {
                            ManagerActionMoreOption.DELETE -> {
                                // If no card is selected in moreSelection nothing is called, but
                                // the sheet still closes below.
                                model.moreSelection.value?.let {
                                    model.deleteOptionSelected(it)
                                }
                            }
                            ManagerActionMoreOption.MARK_COMPLETE -> {
                                model.moreSelection.value?.let {
                                    model.markCompleteOptionSelected(it)
                                }
                            }
                            else -> {
                                // no-op
                            }
                        }
                        closeSheet()
                    },
                )
            }

            else -> {}
        }
    }

    /**
     * Logs the current sort with the newly chosen filter when logging is on, then applies the
     * filter and closes the sheet. requireContext means it must run while attached.
     */
    private fun onFilterOptionSelected(
        shouldLogEvents: Boolean,
        sortBy: Map<FieldReportSortOption, Int>,
        sortOption: FieldReportSortOption,
        option: FieldReportCourseTypeFilter,
        closeSheet: () -> Unit
    ) {
        if (shouldLogEvents) {
            logSortFilterOptionEvent(
                requireContext(),
                sortBy to ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_COURSES_COURSE_SORT_FILTER_OPTION,
                sortOption,
                option,
            )
        }
        model.onAssignedCourseFilterOptionSelected(option)
        closeSheet()
    }

    /**
     * Mirror of the filter handler: logs the new sort with the current filter, applies the sort,
     * then closes the sheet.
     */
    private fun onSortOptionSelected(
        shouldLogEvents: Boolean,
        sortBy: Map<FieldReportSortOption, Int>,
        option: FieldReportSortOption,
        filterOption: FieldReportCourseTypeFilter,
        closeSheet: () -> Unit
    ) {
        if (shouldLogEvents) {
            logSortFilterOptionEvent(
                requireContext(),
                sortBy to ManageTeamsEvents.MANAGE_TEAMS_TEAMS_TEAM_COURSES_COURSE_SORT_FILTER_OPTION,
                option,
                filterOption,
            )
        }
        model.onAssignedCourseSortOptionSelected(option)
        closeSheet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // apiContext may be null, in which case a null account is passed to the model.
        account = AppServices.getInstance().apiContext?.account
        model.setCurrentAccount(account)
        // Resets the "should_refresh_courses" flag on the previous back stack entry to false only
        // when neither a delete event nor a mark-complete event is held, so a true written by an
        // earlier action survives while either event is still held.
        if (model.courseDetailsDeleteLearner.value?.peekValue() == null &&
            model.courseDetailsMarkComplete.value?.peekValue() == null
        ) {
            // previousBackStackEntry is null when this is the first destination, and then nothing
            // is written.
            findNavController().previousBackStackEntry?.savedStateHandle?.set(
                "should_refresh_courses",
                false
            )
        }

        // getLiveData creates an empty LiveData when "should_refresh_list" was never set, so the
        // observer does nothing until another destination writes that key on this entry.
        findNavController().currentBackStackEntry?.let { navBackStackEntry ->
            val handle = navBackStackEntry.savedStateHandle
            val liveData = handle.getLiveData<Boolean>("should_refresh_list")
            liveData.observe(viewLifecycleOwner) { shouldRefreshList ->
                if (shouldRefreshList) {
                    model.refreshList()
                    // Reset after refreshing because the saved state handle keeps the value and a
                    // newly created view's observer would get true again and refresh twice.
                    liveData.value = false
                }
            }
        }
    }

}

/**
 * Same text as the literal used for the previous entry's refresh flag in this fragment.
 */
const val SHOULD_REFRESH_COURSES = "should_refresh_courses"
