/*
 * Shows the teams of one authored course on a Compose screen inside a fragment, with a bottom
 * sheet for choosing the sort order and navigation to search, to a team's assigned courses, or to
 * a team's due dates. onCreate reads the navigation-bar inset. onCreateView builds the
 * ReportingCourseViewModel from the navigation argument and the service-locator repository, then
 * sets the Compose content. onViewCreated turns view-model events into navigation. The lateinit
 * view model is the shared state, so nothing may read it before onCreateView assigns it. Sheet
 * visibility is saveable Compose state that the sort event opens and the back handler or a
 * selection closes.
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
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.withShadow
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.AssignedCourseNavigationData
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.courseTeamsSortOptions
import com.dalnotix.android.axis.learning.courseTeamsSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.compose.SortOptionsList
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayCourseTeamsContent
import com.dalnotix.android.axis.learning.repository.ReportingCourseRepository
import com.dalnotix.android.axis.learning.viewmodel.ReportingCourseViewModel
import com.dalnotix.android.axis.learning.viewmodel.ReportingCourseViewModelProviderFactory
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.TeamsFromAuthoredCourseRequest
import theme.AppTheme

/**
 * Hosts the course-teams screen; the course id and name for the whole screen come from the
 * navigation arguments.
 */
class CourseDetailsFragment : Fragment() {

    /**
     * courseDetails supplies the title, the view model's course id and the course data passed on
     * by every outgoing navigation.
     */
    val args: CourseDetailsFragmentArgs by navArgs()
    /**
     * Bottom navigation-bar inset in pixels, read once in onCreate; it stays null when the decor
     * view has no root insets yet, and the sort sheet then uses 0.
     */
    private var navigationBarHeight:Int ?= null
    /**
     * Assigned in onCreateView; the composables and the observers in onViewCreated read it
     * afterwards.
     */
    private lateinit var viewModel: ReportingCourseViewModel

    /**
     * Lays out a top bar with the course name, kept to one line with an ellipsis, and hands the
     * body to DisplayCourseTeamsContent; enabled carries the current connectivity state.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ShowCourseTeamsDetails(
        isPhone: Boolean,
        enabled: Boolean,
        navigateUp: () -> Unit,
    ) {
        Scaffold(
            containerColor = colorResource(R.color.white), topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = args.courseDetails.courseName,
                            color = colorResource(id = R.color.neutral_900),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    },
                    modifier = Modifier.withShadow(),
                    navigationIcon = {
                        IconButton(onClick = { navigateUp() }) {
                            Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
                )
            }
        ) { padding ->

            DisplayCourseTeamsContent(viewModel=viewModel, isPhone, enabled, padding)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each safe call yields null if the root insets or the navigation-bar insets are
        // unavailable, and that null is stored as is.
        navigationBarHeight =
            ViewCompat.getRootWindowInsets(requireActivity().window.decorView)?.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            )?.bottom
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val orgFeaturesLiveData = OrgFeaturesLiveData.get(requireContext().applicationContext)

        // The empty Bundle is the default-args value for the factory; the cast throws
        // ClassCastException if the locator returns a repository of another type for
        // COURSE_FIELD_REPORTING.
        val innerViewModelProviderFactory = ReportingCourseViewModelProviderFactory(
            this,
            args.courseDetails.authoredCourseId,
            orgFeaturesLiveData,
            ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.COURSE_FIELD_REPORTING) as ReportingCourseRepository,
            Bundle(),
        )
        // Scoped to this fragment, so a recreated view gets the existing instance; the factory is
        // only used when none exists yet.
        viewModel = ViewModelProvider(this, innerViewModelProviderFactory)[ReportingCourseViewModel::class.java]
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the view is merely detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Compact width counts as a phone layout; other size classes get the non-phone
                // layout.
                val isPhone = requireActivity().rememberWindowSizeClass() == WindowSize.Compact
                // The sheet opens straight to full height, with no half-open stop.
                val sheetState = rememberModalBottomSheetState(
                    skipPartiallyExpanded = true
                )
                // The elvis also covers a null value posted to the LiveData after the initial
                // value, so the sheet always has a selected option.
                val sortOption = viewModel.fieldReportCoursesTeamSortOption.observeAsState(
                    initial = FieldReportSortOption.ASCENDING_BY_COMPLETION
                ).value ?: FieldReportSortOption.ASCENDING_BY_COMPLETION
                val connectivityMonitor = DalnotixApplication.getInstance(this@apply.context).networkMonitor
                // Collected only while the lifecycle is at least STARTED; the value enables or
                // disables the content.
                val networkConnected by rememberConnectivityAppState(connectivityMonitor).isOnline.collectAsStateWithLifecycle()
                // Saveable, so an open sort sheet stays open after a configuration change.
                var bottomSheetShown by rememberSaveable { mutableStateOf(false) }
                // The view model's sort-settings event is the only thing that opens the sheet.
                viewModel.handleSortSettingsEvent.observe(viewLifecycleOwner, EventObserver<Unit?> {
                    bottomSheetShown = true
                })
                // Starts as true, so the full option list including due dates shows until the view
                // model reports otherwise.
                val isDueDateEnabled by viewModel.dueDatesEnabled.observeAsState(initial = true)

                // The back press closes the sort sheet first, if it is open
                BackHandler {
                    if (bottomSheetShown)
                        bottomSheetShown = false
                    else
                        findNavController().navigateUp()
                }

                AppTheme {
                    // The toolbar back arrow always navigates up, even while the sheet is open;
                    // only the system back press closes the sheet first.
                    ShowCourseTeamsDetails(
                        isPhone = isPhone,
                        enabled = networkConnected,
                        navigateUp = {
                            findNavController().navigateUp()
                        },
                    )

                    // The sheet exists only while the flag is true, so clearing the flag removes
                    // it from composition.
                    if (bottomSheetShown) {
                        ModalBottomSheet(
                            sheetState = sheetState,
                            containerColor = colorResource(id = R.color.white),
                            windowInsets = WindowInsets(bottom = navigationBarHeight ?: 0),
                            onDismissRequest = {
                                bottomSheetShown = false
                            },
                        ) {

                            // For example, when due dates are disabled, the list without the
                            // due-date options is offered.
                            val options = if(isDueDateEnabled) courseTeamsSortOptions else courseTeamsSortOptionsWithoutDueDate
                            // A pick passes the option to the view model, which updates
                            // fieldReportCoursesTeamSortOption and so the highlighted row, and
                            // then closes the sheet.
                            SortOptionsList(sortOptions=options,
                                selectedPosition=sortOption,
                                onClick = {
                                viewModel.onFieldReportTeamSortOptionSelected(it)
                                bottomSheetShown = false
                            })
                        }

                    }
                }


            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Another screen can set "should_refresh_courses" on this back-stack entry before
        // returning; true reloads the courses, false does nothing, and a missing entry or handle
        // means no observer is added.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(
            "should_refresh_courses"
        )?.observe(viewLifecycleOwner) { result ->
            if (result) viewModel.refreshCourses()
        }

        // Search opens with the same course details this screen received.
        viewModel.handleSearchEvent.observe(viewLifecycleOwner, EventObserver<Unit?> {
            findNavController().navigate(
                CourseDetailsFragmentDirections.actionCourseDetailsToCourseSearchFragment(
                    args.courseDetails
                )
            )
        })

        // Combines the chosen team's id and name from the event with the course id and name from
        // the arguments.
        viewModel.handleTeamSelectedEvent.observe(viewLifecycleOwner, EventObserver<TeamsFromAuthoredCourseRequest> {
            findNavController().navigate(
                CourseDetailsFragmentDirections.actionReportingCourseDetailsFragmentToReportingAssignedCoursesFragment(
                    AssignedCourseNavigationData(
                        teamId = it.teamId,
                        teamName = it.teamName,
                        authoredCourseId = args.courseDetails.authoredCourseId,
                        authoredCourseName = args.courseDetails.courseName
                    )
                )
            )
        })

        // Builds fresh TeamDetails and CourseDetails objects from the event's team fields and this
        // screen's course arguments for the due-dates screen.
        viewModel.handlePostDueSelectedEvent.observe(viewLifecycleOwner, EventObserver<TeamDetails> {
            findNavController().navigate(
                CourseDetailsFragmentDirections.actionReportingCourseDetailsFragmentToReportingDueDatesForTeamCourseFragment(
                    teamDetails = TeamDetails(teamId = it.teamId, teamName = it.teamName),
                    courseDetails = CourseDetails(
                        args.courseDetails.authoredCourseId,
                        args.courseDetails.courseName,
                    ),
                )
            )
        })
    }
}
