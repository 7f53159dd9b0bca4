/*
 * Shows a team's reporting details for the team passed in the navigation arguments, with a Compose
 * UI hosted inside a fragment. onCreateView builds a ReportingViewModel keyed to this fragment
 * from the team id, observes its LiveData and paging flows, and hands them all to TeamDetailsBody.
 * A saveable flag shows or hides a bottom sheet, whose sort or filter list is picked by the view
 * model's settingState through ShowSheetContent. onViewCreated then connects view model events and
 * back-stack results to navigation and refreshes. reportingViewModel is only assigned in
 * onCreateView, so every member that reads it must run after that.
 */
package com.dalnotix.android.axis.learning.reporting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.learning.AssignCourseFabState
import com.dalnotix.android.axis.learning.viewmodel.AssignCoursesState
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.learning.AssignedCourseNavigationData
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetailsReportType
import com.dalnotix.android.axis.learning.TeamDetailsSettingsState
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFilters
import com.dalnotix.android.axis.learning.fieldReportCourseTypeFiltersWithoutDueDate
import com.dalnotix.android.axis.learning.teamDetailScreenCourseSortOptions
import com.dalnotix.android.axis.learning.teamDetailScreenCourseSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.teamDetailScreenMemberSortOptions
import com.dalnotix.android.axis.learning.teamDetailScreenMemberSortOptionsWithoutDueDate
import com.dalnotix.android.axis.learning.compose.FilterOptionsList
import com.dalnotix.android.axis.learning.compose.SortOptionsList
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.getEnglishStringArray
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.Team
import theme.AppTheme

class TeamDetailsFragment: Fragment() {

    /**
     * Navigation arguments; selectedTeam supplies the team id, name and role, which stand in
     * wherever the view model has not yet produced a value.
     */
    private val args: TeamDetailsFragmentArgs by navArgs()

    /**
     * Scoped to the activity, so it is shared with the activity's other fragments. It supplies the
     * manager flag, the due-date flag and the course-assignment state.
     */
    val learnerViewModel: LearningViewModel by activityViewModels()
    /**
     * Set in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var reportingViewModel: ReportingViewModel
    /**
     * Bottom navigation-bar inset in pixels, or null when the root window insets could not be read
     * in onCreate.
     */
    internal var navigationBarHeight: Int? = null

    /**
     * Draws the bottom sheet for the current settingState. Each branch also passes the option from
     * the other half of the pair (a sort list gets the current filter, a filter list gets the
     * current sort), so its action can apply both together. Any other state draws an empty sheet.
     */
    @Composable
    fun ShowSheetContent(settingState: State<TeamDetailsSettingsState>, memberSortOption: FieldReportSortOption, memberFilterOption: FieldReportCourseTypeFilter, courseSortOption: FieldReportSortOption, courseFilterOption: FieldReportCourseTypeFilter, dueDateEnabled: Boolean, closeSheet: () -> Unit) {
        val currentContext = LocalContext.current
        when(settingState.value) {
            TeamDetailsSettingsState.MemberSort -> {
                TeamMembersSortOptions(dueDateEnabled, memberSortOption, currentContext, memberFilterOption, closeSheet)
            }
            TeamDetailsSettingsState.MemberFilter -> {
                TeamMembersFilterSettings(dueDateEnabled, memberFilterOption, currentContext, memberSortOption, closeSheet)
            }
            TeamDetailsSettingsState.CourseSort -> {
                TeamCoursesSortOptions(dueDateEnabled, courseSortOption, currentContext, courseFilterOption, closeSheet)
            }
            TeamDetailsSettingsState.CourseFilter -> TeamCoursesFilterSettings(dueDateEnabled, courseFilterOption, currentContext, courseSortOption, closeSheet)
            else -> {}
        }
    }

    /**
     * Lists the course filters and passes the matching course sort list and the current sort to
     * the action. When dueDateEnabled is false, the variants without due-date entries are used for
     * both lists.
     */
    @Composable
    private fun TeamCoursesFilterSettings(
        dueDateEnabled: Boolean,
        courseFilterOption: FieldReportCourseTypeFilter,
        currentContext: Context,
        courseSortOption: FieldReportSortOption,
        closeSheet: () -> Unit
    ) {
        val courseSortOptions = if (dueDateEnabled) teamDetailScreenCourseSortOptions else teamDetailScreenCourseSortOptionsWithoutDueDate
        val courseFilterOptions =
            if (dueDateEnabled) fieldReportCourseTypeFilters else fieldReportCourseTypeFiltersWithoutDueDate
        FilterOptionsList(
            courseFilterOptions,
            courseFilterOption,
            TeamCoursesFilterSettingsAction(currentContext, courseSortOptions, courseSortOption, this, closeSheet)
        )
    }

    /**
     * Lists the course sorts. The same list is given to the action, so the action works against
     * exactly the options that were shown.
     */
    @Composable
    private fun TeamCoursesSortOptions(
        dueDateEnabled: Boolean,
        courseSortOption: FieldReportSortOption,
        currentContext: Context,
        courseFilterOption: FieldReportCourseTypeFilter,
        closeSheet: () -> Unit
    ) {
        val courseSortOptions = if (dueDateEnabled) teamDetailScreenCourseSortOptions else teamDetailScreenCourseSortOptionsWithoutDueDate
        SortOptionsList(
            courseSortOptions,
            courseSortOption,
            TeamCoursesSortOptionsAction(currentContext, courseSortOptions, courseFilterOption, this, closeSheet)
        )
    }

    /**
     * Member counterpart of the course filter sheet: it shows the member filters and pairs them
     * with the member sort list chosen by the same due-date flag.
     */
    @Composable
    private fun TeamMembersFilterSettings(
        dueDateEnabled: Boolean,
        memberFilterOption: FieldReportCourseTypeFilter,
        currentContext: Context,
        memberSortOption: FieldReportSortOption,
        closeSheet: () -> Unit
    ) {
        val memberSort = if (dueDateEnabled) teamDetailScreenMemberSortOptions else teamDetailScreenMemberSortOptionsWithoutDueDate
        val filterOptions = if (dueDateEnabled) fieldReportCourseTypeFilters else fieldReportCourseTypeFiltersWithoutDueDate
        FilterOptionsList(
            filterOptions,
            memberFilterOption,
            TeamMembersFilterSettingsAction(currentContext, memberSort, memberSortOption, this, closeSheet)
        )
    }

    /**
     * Member sort sheet; the options depend only on dueDateEnabled.
     */
    @Composable
    private fun TeamMembersSortOptions(
        dueDateEnabled: Boolean,
        memberSortOption: FieldReportSortOption,
        currentContext: Context,
        memberFilterOption: FieldReportCourseTypeFilter,
        closeSheet: () -> Unit
    ) {
        // Computed once so that the displayed list and the action's list cannot differ.
        val sortOptions = if (dueDateEnabled) {
            teamDetailScreenMemberSortOptions
        } else {
            teamDetailScreenMemberSortOptionsWithoutDueDate
        }

        SortOptionsList(
            sortOptions,
            memberSortOption,
            TeamMembersSortOptionsAction(currentContext, sortOptions, memberFilterOption, this, closeSheet)
        )
    }

    /**
     * Opens the search screen for the current tab. Only MEMBERS leads to member search; any other
     * value, including a null before the first emission, leads to course search. Both use the team
     * id from the arguments.
     */
    fun navigateToTeamTabSearchFragment() {
        findNavController().navigate(
            if (reportingViewModel.selectedReportType.value == TeamDetailsReportType.MEMBERS)
                TeamDetailsFragmentDirections.actionTeamDetailsToTeamsMembersSearchFragment(args.selectedTeam.teamDetails.teamId)
            else
                TeamDetailsFragmentDirections.actionTeamDetailsToTeamCoursesSearchFragment(args.selectedTeam.teamDetails.teamId)
        )
    }

    /**
     * The extra holds whatever selectedTeam currently holds, which is null until the view model
     * loads the team.
     */
    fun getAssignCourseActivityIntent(): Intent {
        return Intent(this@TeamDetailsFragment.activity, AssignCourseActivity::class.java)
            .also { intent ->
                intent.putExtra(
                    "ASSIGN_COURSE_TEAM",
                    reportingViewModel.selectedTeam.value
                )
            }
    }

    /**
     * Builds the launch intent for managing a team from the given Team.
     */
    fun getManageTeamIntent(team: Team): Intent {
        return Intent(
            this@TeamDetailsFragment.activity,
            ManageTeamActivity::class.java
        ).apply {
            // The draft carries the team's id, name and active members, with the role string fixed
            // to "manager".
            putExtra(
                "currentTeam",
                DraftTeam(
                    team.teamId,
                    team.name,
                    "manager",
                   team.activeMembers
                )
            )
            // The cast makes Kotlin pick the Parcelable overload of putExtra for the status.
            putExtra(
                "manageTeamStatus",
                ManageTeamStatus.MANAGE as Parcelable
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getRootWindowInsets returns null while the decor view is not attached, and the safe
        // calls then leave the height null.
        navigationBarHeight = ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passed into the factory together with the team id and the reporting repository from the
        // service locator.
        val orgFeaturesLiveData = OrgFeaturesLiveData.get(requireContext())
        // Keyed to this fragment, so the factory runs only when no instance exists yet. A fragment
        // recreated after a configuration change gets the same view model back.
        reportingViewModel = ViewModelProvider(
            this,
            ReportingViewModelProviderFactory(
                this,
                args.selectedTeam.teamDetails.teamId,
                orgFeaturesLiveData,
                ServiceLocator.instance(requireContext())
                    .getRepository(DalnotixRepository.Type.REPORTING) as ReportingRepository,
                Bundle()
            )
        ).get(ReportingViewModel::class.java)

        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view lifecycle rather than to window
            // attachment, so it survives the view being detached and is disposed when the view is
            // destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // True only when the activity's window size class is Compact.
                val isCompact = requireActivity().rememberWindowSizeClass() == WindowSize.Compact
                // With partial expansion skipped, the sheet opens straight to full height.
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // Saveable, so an open sheet stays open across a configuration change.
                val showBottomSheet = rememberSaveable { mutableStateOf(false) }
                // Each of the four options shows its default until its LiveData first emits:
                // ascending by completion for sorts and all courses for filters.
                val memberSortOption =
                    reportingViewModel.fieldReportTeamDetailsMemberSortOption.observeAsState(FieldReportSortOption.ASCENDING_BY_COMPLETION)
                val memberFilterOption =
                    reportingViewModel.fieldReportTeamDetailsMemberFilterType.observeAsState(FieldReportCourseTypeFilter.AllCourses)
                val coursesSortOption =
                    reportingViewModel.fieldReportTeamDetailsCourseSortOption.observeAsState(FieldReportSortOption.ASCENDING_BY_COMPLETION)
                val coursesFilterOption =
                    reportingViewModel.fieldReportTeamDetailsCourseFilterType.observeAsState(FieldReportCourseTypeFilter.AllCourses)
                val openBottomSheet = {
                    showBottomSheet.value = true
                }
                val onCloseBottomSheet = {
                    showBottomSheet.value = false
                }
                // Both the sort and the filter event only open the sheet. Which list it shows
                // comes from settingState.
                reportingViewModel.handleTeamSortSettingsEvent.observe(
                    viewLifecycleOwner,
                    EventObserver { openBottomSheet() }
                )
                reportingViewModel.handleTeamStateFilterEvent.observe(
                    viewLifecycleOwner,
                    EventObserver { openBottomSheet() }
                )
                // Due-card taps are handed to TeamDueDatesNavigation, which receives this
                // fragment.
                reportingViewModel.handleTeamDueCardSelectedEvent.observe(
                    viewLifecycleOwner,
                    EventObserver(TeamDueDatesNavigation(this@TeamDetailsFragment))
                )

                val settingState = reportingViewModel.settingState.observeAsState(TeamDetailsSettingsState.MemberSort)

                // Pressing back first closes an open sheet and only pops the back stack when no
                // sheet is showing.
                BackHandler {
                    if (showBottomSheet.value) {
                        onCloseBottomSheet()
                    } else {
                        findNavController().popBackStack()
                    }
                }

                // Starts on the members tab until the view model reports a type.
                val reportType = reportingViewModel.selectedReportType.observeAsState(TeamDetailsReportType.MEMBERS)
                // Starts from the team details in the arguments until teamData emits.
                val teamDetails =
                    reportingViewModel.teamData.observeAsState(args.selectedTeam.teamDetails)
                // The argument role feeds both the fallback Team below and the initial manager
                // flag.
                val role = args.selectedTeam.role
                // Fallback team built from the team details until the selected team is loaded
                val selectedTeam = reportingViewModel.selectedTeam.observeAsState(
                    Team(
                        teamDetails.value.teamId,
                        "",
                        teamDetails.value.teamName,
                        false,
                        true,
                        role,
                        0L,
                        0L,
                        0
                    )
                )
                // Paged lists for the two tabs. The composable that draws them reads them as lazy
                // paging items.
                val reportingTeamCourses = reportingViewModel.reportingTeamCourses.collectAsLazyPagingItems()
                val reportingTeamMember = reportingViewModel.reportingTeamMembers.collectAsLazyPagingItems()
                // Until the LiveData emits, the user counts as a manager when the argument role
                // equals Role.MANAGER.role.
                val isTeamManger = learnerViewModel.isCurrentUserManagerReporting.observeAsState(role == Role.MANAGER.role)
                // The due-date flag is what gets passed on under this name; it starts true.
                val hasAdditionalTeamsPermission =
                    learnerViewModel.dueDatesEnabled.observeAsState(true)
                // Online state from the application's network monitor, collected only while the
                // lifecycle is active.
                val networkStatus =
                    rememberConnectivityAppState(DalnotixApplication.get(this@apply.context).networkMonitor)
                        .isOnline().collectAsStateWithLifecycle()
                val context = LocalContext.current
                // Labels for the members/courses toggle, read from a string array resource.
                val navTitle = context.getEnglishStringArray(R.array.team_details_toggle_values)

                // This handler is composed after the one above, so it is registered later. The
                // back dispatcher calls the most recently added enabled callback first, so this
                // one runs. It also closes the sheet first, then navigates up.
                BackHandler {
                    if (showBottomSheet.value) {
                        showBottomSheet.value = false
                    } else {
                        findNavController().navigateUp()
                    }
                }
                // TeamDetailsBody is built with all the collected state, and the trailing
                // parentheses then invoke it to draw the screen.
                AppTheme {
                    TeamDetailsBody(
                        showBottomSheet, this@TeamDetailsFragment, sheetState, isCompact, reportingTeamMember, reportingTeamCourses,
                        networkStatus, teamDetails, isTeamManger, selectedTeam, hasAdditionalTeamsPermission, reportType, context,
                        navTitle, settingState, onCloseBottomSheet, memberSortOption, memberFilterOption, coursesSortOption,
                        coursesFilterOption,
                    )()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pushes the argument team details into the view model each time the view is created.
        reportingViewModel.updateTeamData(args.selectedTeam.teamDetails)

        // Destinations that return here can set these keys on this entry's saved state. A true
        // value reloads the matching list; false does nothing. With no current entry, no observer
        // is added.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<Boolean>("should_refresh_members").observe(viewLifecycleOwner) {
                if (it) {
                    reportingViewModel.refreshMembers()
                }
            }

            savedStateHandle.getLiveData<Boolean>("should_refresh_courses").observe(viewLifecycleOwner) {
                if (it) {
                    reportingViewModel.refreshCourses()
                }
            }
        }

        // Reacts to changes in whether courses can be assigned, through OnAssignCoursesState.
        learnerViewModel.assignCoursesState.observe(viewLifecycleOwner, OnAssignCoursesState(learnerViewModel))
        // The training tab hides the FAB when its view goes, at the end of its exit animation, after this view has
        // started: while the team can be assigned courses, the FAB comes back.
        learnerViewModel.showAssignCourseFab.observe(viewLifecycleOwner) {
            // Only the two CanAssign states bring the FAB back. Any other state, or a null, leaves
            // it hidden.
            val state = learnerViewModel.assignCoursesState.value
            if (it == AssignCourseFabState.Hide && (state is AssignCoursesState.CanAssignWithTeams || state is AssignCoursesState.CanAssignWithoutTeams)) {
                learnerViewModel.maybeShowFabWhenReportingIsEnabled()
            }
        }

        // Uses the selected team when loaded; until then the team details from the navigation
        // arguments are used.
        reportingViewModel.handleCourseSelectedEvent.observe(viewLifecycleOwner, EventObserver {
            // False marks a normal course selection; the past-due handler below opens the same
            // destination with true.
            findNavController().navigate(
                TeamDetailsFragmentDirections.actionReportingTeamDetailsFragmentToReportingAssignedCoursesFragment(
                    AssignedCourseNavigationData(
                        reportingViewModel.selectedTeam.value?.teamId ?: args.selectedTeam.teamDetails.teamId,
                        reportingViewModel.selectedTeam.value?.name ?: args.selectedTeam.teamDetails.teamName,
                        it.authoredCourseId,
                        it.courseName
                    ),
                    false
                )
            )
        })

        // Same destination and team fallback as the course handler, with the past-due flag set to
        // true.
        reportingViewModel.handlePastDueCourseSelectedEvent.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigate(
                TeamDetailsFragmentDirections.actionReportingTeamDetailsFragmentToReportingAssignedCoursesFragment(
                    AssignedCourseNavigationData(
                        reportingViewModel.selectedTeam.value?.teamId ?: args.selectedTeam.teamDetails.teamId,
                        reportingViewModel.selectedTeam.value?.name ?: args.selectedTeam.teamDetails.teamName,
                        it.authoredCourseId,
                        it.courseName
                    ),
                    true
                )
            )
        })

        // The event payload goes straight to the learner details graph. Unlike the course
        // handlers, the team name falls back to an empty string rather than to the argument name.
        reportingViewModel.handleMembersSelectedEvent.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigate(
                TeamDetailsFragmentDirections.actionTeamDetailsToReportingLearnerDetailsGraph(
                    it,
                    false,
                    reportingViewModel.selectedTeam.value?.name ?: ""
                )
            )
        })

        // Past-due variant of the member handler; it differs only in passing true.
        reportingViewModel.handlePastDueMembersSelectedEvent.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigate(
                TeamDetailsFragmentDirections.actionTeamDetailsToReportingLearnerDetailsGraph(
                    it,
                    true,
                    reportingViewModel.selectedTeam.value?.name ?: ""
                )
            )
        })
    }
}
