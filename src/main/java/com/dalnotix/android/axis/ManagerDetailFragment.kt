/*
 * Shows the assignees of one team course in a Compose screen hosted by a Fragment, and routes each
 * manager action either to a navigation destination or to the activity-scoped ManagerViewModel.
 * State flows one way: onCreateView turns the view model's LiveData and flows into Compose state,
 * passes the values to ManagerDetailScreen, and that passes them on to ShowAssignees and the list.
 * When the window is compact, the more button calls showBottomSheet, and the sheet opens when
 * handleShowBottomSheetEvent fires. On wider windows the more button toggles an inline menu
 * through learnerMoreOptionsExpanded. onViewCreated sets up the refresh triggers before it calls
 * getTeamCourse, and a top-level extension reduces an assignment's completion status to one of
 * three analytics labels.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TraineeDetailsEvents
import com.dalnotix.android.axis.learning.ui.DisplayTeamCourseAssignees
import com.dalnotix.android.axis.learning.compose.WindowSize
import com.dalnotix.android.axis.learning.compose.rememberWindowSizeClass
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.reporting.reportingViews.ShowMoreOptions
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModel
import com.dalnotix.android.axis.learning.ScreenType
import com.dalnotix.android.utils.EventObserver
import theme.AppTheme
import com.dalnotix.android.axis.learning.ui.AssignmentCompletionStatus
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.api.CourseAssignment

class ManagerDetailFragment : Fragment() {

    /**
     * Bottom inset of the navigation bar in pixels, read once in onCreate; it stays null when the
     * root insets are not available and is then treated as 0 for the bottom sheet.
     */
    private var navigationBarHeight: Int? = null

    /**
     * Scoped to the activity, so the selection, expanded-menu and refresh state are shared with
     * the other screens of ManagerActivity and survive navigation to the detail and reason
     * screens.
     */
    private val managerModel: ManagerViewModel by activityViewModels()

    /**
     * Connects every list callback to the view model or to this fragment's navigation helpers;
     * sheetShown and closeSheet come from ManagerDetailScreen, which owns the sheet's visibility.
     */
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
    @Composable
    private fun ShowAssignees(
        teamCourseAssignees: State<List<TeamCourseAssignee>?>,
        isPhone: Boolean,
        enabled: Boolean,
        expandedCourse: TeamCourseAssignee?,
        isRemoteSignOffEnabled: Boolean,
        shouldShowMarkComplete: Boolean,
        currentUserIsManager: Boolean,
        currentUserId: String,
        isManagerActionReasonEnabled: Boolean,
        courseAssigneesIsRefreshing: Boolean,
        closeSheet: (() -> Unit) -> Unit,
        sheetShown: Boolean
    ) {
        // Back is handled inside the composition, so an open sheet is closed first, and the screen
        // is popped only when no sheet is showing.
        BackHandler {
            if (sheetShown)
                closeSheet { }
            else {
                findNavController().popBackStack()
            }
        }
        Scaffold(
            topBar = {},
            containerColor = colorResource(id = R.color.white)
        ) { paddingValues ->
            DisplayTeamCourseAssignees(
                teamCourseAssignees = teamCourseAssignees,
                isPhone = isPhone,
                enabled = enabled,
                padding = paddingValues,
                expandedCourse = expandedCourse,
                isRemoteSignOffEnabled = isRemoteSignOffEnabled,
                shouldShowMarkComplete = shouldShowMarkComplete,
                currentUserIsManager = currentUserIsManager,
                currentUserId = currentUserId,
                isManagerActionReasonEnabled = isManagerActionReasonEnabled,
                courseAssigneesIsRefreshing = courseAssigneesIsRefreshing,
                onRefresh = managerModel::refreshAssigneesList,
                onMoreMenuClicked = { managerModel.onLearnerMoreMenuStateUpdate(it) },
                onClickMore = {
                    if (isPhone) {
                        // On a compact window the more action goes through the view model's
                        // bottom-sheet event instead of expanding the row in place.
                        managerModel.showBottomSheet(it)
                    } else {
                        // Wider layouts expand the inline more menu for this row by storing it as
                        // the expanded course.
                        managerModel.onLearnerMoreMenuStateUpdate(it)
                    }
                },
                onMoreMenuOptionClick = { moreMenuOption, selectedAssignment ->
                    onMenuOptionSelection(
                        moreMenuOption,
                        isManagerActionReasonEnabled,
                        selectedAssignment
                    )
                },
                onClick = { onAssignmentSelected(it, isRemoteSignOffEnabled) }
            )
        }
    }

    /**
     * Looks the assignee up again by assignedCourseId, so that the view model's own instance is
     * stored as the selection and sent as the navigation argument; the !! requires that lookup to
     * return a match.
     */
    private fun displayTeamCourseAssigneeReport(teamCourseAssignee: TeamCourseAssignee) {
        val selectedTeamCourseAssignee =
            managerModel.getTeamCourseAssigneeWithAssignedCourseId(teamCourseAssignee.courseAssignment.assignedCourseId)
        managerModel.setSelectedTeamCourseAssignee(selectedTeamCourseAssignee)
        val navDirections = ManagerDetailFragmentDirections.actionManagerDetailToAssigneeDetail(
            selectedTeamCourseAssignee!!
        )
        findNavController().navigate(navDirections)
        // Set only after navigation has been requested, so the flag goes with a visit to the
        // assignee detail screen.
        managerModel.setAppReviewOnExit(true)
    }

    /**
     * A null assignee does nothing. With reasons enabled, it opens the reason screen in
     * MARK_COMPLETE mode with the course id, title and username; otherwise the view model marks it
     * complete at once.
     */
    private fun markAssignmentComplete(
        teamCourseAssignee: TeamCourseAssignee?,
        isManagerActionReasonEnabled: Boolean
    ) {
        if (teamCourseAssignee != null) {
            if (isManagerActionReasonEnabled) {
                val actionDirection =
                    ManagerDetailFragmentDirections.actionManagerDetailToMarkCompleteFragment(
                        ScreenType.MARK_COMPLETE,
                        null,
                        teamCourseAssignee.courseAssignment.assignedCourseId,
                        teamCourseAssignee.courseAssignment.title,
                        teamCourseAssignee.userDetails.username,
                        false
                    )
                findNavController().navigate(actionDirection)
            } else {
                managerModel.markCompleteOptionSelected(teamCourseAssignee)
            }
        }
    }

    /**
     * Follows the same branching as markAssignmentComplete but in DELETE mode: a null assignee is
     * ignored, the reason screen opens when reasons are enabled, and otherwise
     * deleteOptionSelected is called directly.
     */
    private fun deleteAssignment(
        teamCourseAssignee: TeamCourseAssignee?,
        isManagerActionReasonEnabled: Boolean
    ) {
        if (teamCourseAssignee != null) {
            if (isManagerActionReasonEnabled) {
                val actionDirection =
                    ManagerDetailFragmentDirections.actionManagerDetailToMarkCompleteFragment(
                        ScreenType.DELETE,
                        null,
                        teamCourseAssignee.courseAssignment.assignedCourseId,
                        teamCourseAssignee.courseAssignment.title,
                        teamCourseAssignee.userDetails.username,
                        false
                    )
                findNavController().navigate(actionDirection)
            } else {
                managerModel.deleteOptionSelected(teamCourseAssignee)
            }
        }
    }

    /**
     *  Deletes the assignment or marks it complete, then collapses the more menu options
     */
    private fun onMenuOptionSelection(
        moreMenuOption: ManagerActionMoreOption,
        isManagerActionReasonEnabled: Boolean,
        selectedAssignment: TeamCourseAssignee
    ) {
        // Only DELETE and MARK_COMPLETE lead to an action; any other option skips the when and
        // only collapses the menu below.
        when (moreMenuOption) {
            ManagerActionMoreOption.DELETE -> {
                if (isManagerActionReasonEnabled) {
                    val actionDirection =
                        ManagerDetailFragmentDirections.actionManagerDetailToMarkCompleteFragment(
                            ScreenType.DELETE,
                            null,
                            selectedAssignment.courseAssignment.assignedCourseId,
                            selectedAssignment.courseAssignment.title,
                            selectedAssignment.userDetails.username,
                            false
                        )
                    findNavController().navigate(actionDirection)
                } else {
                    managerModel.deleteOptionSelected(selectedAssignment)
                }
            }

            ManagerActionMoreOption.MARK_COMPLETE -> {
                if (isManagerActionReasonEnabled) {
                    val actionDirection =
                        ManagerDetailFragmentDirections.actionManagerDetailToMarkCompleteFragment(
                            ScreenType.MARK_COMPLETE,
                            null,
                            selectedAssignment.courseAssignment.assignedCourseId,
                            selectedAssignment.courseAssignment.title,
                            selectedAssignment.userDetails.username,
                            false
                        )
                    findNavController().navigate(actionDirection)
                } else {
                    managerModel.markCompleteOptionSelected(selectedAssignment)
                }
            }

            else -> {}
        }

        // Runs after every option, handled or not, so the inline menu always closes once a choice
        // is made.
        managerModel.learnerMoreOptionsExpanded.value = null
    }

    /**
     * navigates to the assignee detail screen and logs the selection
     * @param isRemoteSignOffEnabled - indicates if the course is eligible for remote signoff
     */
    private fun onAssignmentSelected(
        teamCourseAssignee: TeamCourseAssignee,
        isRemoteSignOffEnabled: Boolean
    ) {
        // Navigation is requested before the event is logged; the cast needs the fragment's
        // context to be a ManagerActivity.
        displayTeamCourseAssigneeReport(teamCourseAssignee)
        (context as ManagerActivity).logManagerActivityAnalyticsEvent(
            eventType = EventTypes.TRAINEE_DETAILS_EVENTS,
            lookupKey = TraineeDetailsEvents.SELECT_TRAINEE.lookupKey,
            "${teamCourseAssignee.userDetails.firstName} ${teamCourseAssignee.userDetails.lastName}",
            teamCourseAssignee.courseAssignment.getCourseCompletionStatusForAnalytics(
                isRemoteSignOffEnabled
            )
        )
    }

    /**
     *  Deletes the assignment or marks the assignment complete
     */
    private fun onBottomSheetOptionSelected(
        option: ManagerActionMoreOption,
        bottomSheetSelection: TeamCourseAssignee?,
        isManagerActionReasonEnabled: Boolean
    ) {
        // bottomSheetSelection can be null here, in which case deleteAssignment and
        // markAssignmentComplete do nothing.
        when (option) {
            ManagerActionMoreOption.DELETE -> {
                deleteAssignment(bottomSheetSelection, isManagerActionReasonEnabled)
            }

            ManagerActionMoreOption.MARK_COMPLETE -> {
                markAssignmentComplete(bottomSheetSelection, isManagerActionReasonEnabled)
            }

            else -> {}
        }
    }

    /**
     * Owns the bottom sheet's visibility flag and composes the sheet only while that flag is true;
     * all the other values come in from onCreateView.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ManagerDetailScreen(
        isPhone: Boolean,
        deviceConnected: Boolean,
        isManagerActionReasonEnabled: Boolean,
        shouldShowMarkComplete: Boolean,
        currentUserIsManager: Boolean,
        currentUserId: String,
        teamCourseAssignees: State<List<TeamCourseAssignee>?>,
        isRemoteSignOffEnabled: Boolean,
        courseAssigneesIsRefreshing: Boolean,
        expandedCourse: TeamCourseAssignee?,
        bottomSheetSelection: TeamCourseAssignee?
    ) {

        // With skipPartiallyExpanded set, the sheet opens straight to full height rather than
        // half.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // rememberSaveable keeps the open or closed flag across configuration changes, so a
        // rotated phone shows the sheet again.
        val bottomSheetShown = rememberSaveable { mutableStateOf(false) }

        val openSheet = {
            bottomSheetShown.value = true
        }

        // hides the sheet, then runs the given action
        val closeSheet: (() -> Unit) -> Unit = {
            bottomSheetShown.value = false
            it()
        }

        // Each event delivered through EventObserver sets the flag that makes the sheet appear.
        managerModel.handleShowBottomSheetEvent.observe(viewLifecycleOwner, EventObserver {
            openSheet()
        })

        AppTheme {
            ShowAssignees(
                teamCourseAssignees,
                isPhone = isPhone,
                enabled = deviceConnected,
                expandedCourse,
                isRemoteSignOffEnabled,
                shouldShowMarkComplete,
                currentUserIsManager,
                currentUserId,
                isManagerActionReasonEnabled,
                courseAssigneesIsRefreshing,
                closeSheet,
                bottomSheetShown.value
            )

            // Setting the flag to false through closeSheet removes the sheet from the composition,
            // which is how both dismissal and option selection hide it.
            if (bottomSheetShown.value) {
                // The bottom inset keeps the sheet's content above the navigation bar; with no
                // measured height it falls back to 0 pixels.
                val padding = if (navigationBarHeight != null) {
                    navigationBarHeight!!
                } else 0

                ModalBottomSheet(
                    onDismissRequest = {
                        closeSheet { }
                    },
                    sheetState = sheetState,
                    containerColor = colorResource(R.color.white),
                    windowInsets = WindowInsets(bottom = padding)
                ) {
                    // The sheet is hidden first and the chosen option runs afterwards, using the
                    // bottomSheetSelection passed in at this composition.
                    ShowMoreOptions(
                        isPhone = isPhone,
                        shouldShowMarkComplete,
                        onSelect = {
                            closeSheet {
                                onBottomSheetOptionSelected(
                                    it,
                                    bottomSheetSelection,
                                    isManagerActionReasonEnabled
                                )
                            }
                        })
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Root insets can be null when the decor view is not yet attached, and the safe calls then
        // leave navigationBarHeight null.
        val insets = ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
        navigationBarHeight = insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Clears any selection left from an earlier visit to the assignee detail screen, so
        // returning here starts with nothing selected.
        if (managerModel.getSelectedTeamCourseAssignee() != null) {
            managerModel.setSelectedTeamCourseAssignee(null)
        }

        (activity as ManagerActivity?)?.styleToolbar(
            managerModel.getTeamCourseTitle(),
            ContextCompat.getColor(requireContext(), R.color.neutral_900).toDrawable(),
            resources.getColor(R.color.white, null),
            resources.getDrawable(R.drawable.ic_arrow_back_white, null)
        )
        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view lifecycle, so it is disposed when the
            // view is destroyed while the fragment itself may stay on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Connectivity becomes lifecycle-aware state; when it is offline the list gets
                // enabled = false.
                val networkConnectionState =
                    rememberConnectivityAppState(
                        DalnotixApplication.from(context).networkMonitor
                    )
                val isOnline = networkConnectionState.isOnline().collectAsStateWithLifecycle()

                val currentWindowSizeClass = requireActivity().rememberWindowSizeClass()
                // Only the Compact size class counts as a phone; it picks the bottom sheet over
                // the inline menu and is also passed to the list and the sheet.
                val isPhone = currentWindowSizeClass == WindowSize.Compact

                // The defaults of false apply until the LiveData has its first value, so the
                // reason flow and mark-complete option start out off.
                val isManagerActionReasonEnabled =
                    managerModel.isManagerActionReasonEnabled.observeAsState(false)

                val shouldShowMarkComplete =
                    managerModel.shouldShowMarkCompleteOption.observeAsState(false)

                // Without an initial value the state holds null until the view model first posts a
                // list.
                val teamCourseAssignees = managerModel.teamCourseAssignees.observeAsState()

                val remoteSignOffEnabled = managerModel.remoteSignOffEnabled.observeAsState(false)

                val courseAssigneesIsRefreshing =
                    managerModel.courseAssigneesIsRefreshing.collectAsState()

                val expandedCourse = managerModel.learnerMoreOptionsExpanded.observeAsState()

                val bottomSheetSelection = managerModel.bottomSheetSelection.observeAsState()

                AppTheme {
                    // Manager status is a plain comparison of the stored team role string with
                    // Role.MANAGER.role.
                    val isManager = managerModel.userTeamRole == Role.MANAGER.role

                    // A null user id is passed down as an empty string.
                    val userId = managerModel.userId()

                    ManagerDetailScreen(
                        isPhone = isPhone,
                        deviceConnected = isOnline.value,
                        isManagerActionReasonEnabled = isManagerActionReasonEnabled.value,
                        shouldShowMarkComplete = shouldShowMarkComplete.value,
                        currentUserIsManager = isManager,
                        currentUserId = userId ?: "",
                        teamCourseAssignees = teamCourseAssignees,
                        isRemoteSignOffEnabled = remoteSignOffEnabled.value,
                        courseAssigneesIsRefreshing = courseAssigneesIsRefreshing.value,
                        expandedCourse = expandedCourse.value,
                        bottomSheetSelection = bottomSheetSelection.value,
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On a team update event the list is refreshed and a DELETE_ASSIGNMENT event is logged for
        // the affected assignee; a remoteSignOffEnabled value not yet set counts as false.
        managerModel.handleTeamUpdateEvent.observe(viewLifecycleOwner, EventObserver {
            managerModel.refreshAssigneesList()
            (requireActivity() as ManagerActivity).logManagerActivityAnalyticsEvent(
                EventTypes.TRAINEE_DETAILS_EVENTS,
                TraineeDetailsEvents.DELETE_ASSIGNMENT.lookupKey,
                "${it.userDetails.firstName} ${it.userDetails.lastName}",
                it.courseAssignment.getCourseCompletionStatusForAnalytics(
                    managerModel.remoteSignOffEnabled.value ?: false
                )
            )
        })

        (activity as ManagerActivity).setNavigationOnClickListener { (activity as ManagerActivity).finish() }

        // Another destination can set the should_refresh_list key on this back stack entry, and
        // that flag is observed here.
        val savedStateHandle =
            findNavController().currentBackStackEntry?.savedStateHandle
        val shouldRefreshList = savedStateHandle?.getLiveData<Boolean>("should_refresh_list")
        shouldRefreshList?.observe(viewLifecycleOwner) {
            if (it) {
                managerModel.refreshAssigneesList()
                // Resetting the flag to false matters because LiveData hands its last value to new
                // observers, so a recreated view would otherwise refresh again.
                shouldRefreshList.value = false
            }
        }
        // Called last, so the event and refresh observers are already in place when the team
        // course load begins.
        managerModel.getTeamCourse()
    }

    companion object {
        const val TAG = "ManagerDetailFragment"
    }
}

/**
 * The three labels that getCourseCompletionStatusForAnalytics can return for analytics events.
 */
const val ANALYTICS_SELECT_TRAINEE_COURSE_NOT_STARTED = "Not Started"
const val ANALYTICS_SELECT_TRAINEE_COURSE_IN_PROGRESS = "In Progress"
const val ANALYTICS_SELECT_TRAINEE_COURSE_COMPLETED = "Completed"

/**
 * Reduces the five completion statuses to three labels: for example, CompleteNeedingStepApproval
 * counts as Completed and InProgressPendingApproval as In Progress. Because the when is an
 * expression with no else, any new status must be added here before the code compiles.
 */
fun CourseAssignment.getCourseCompletionStatusForAnalytics(remoteSignOffEnabled: Boolean) : String {
    val status = CourseAssignmentUtils.assignmentCompletionStatus(this, remoteSignOffEnabled)
    return when (status) {
        AssignmentCompletionStatus.Complete, AssignmentCompletionStatus.CompleteNeedingStepApproval -> ANALYTICS_SELECT_TRAINEE_COURSE_COMPLETED
        AssignmentCompletionStatus.InProgress, AssignmentCompletionStatus.InProgressPendingApproval -> ANALYTICS_SELECT_TRAINEE_COURSE_IN_PROGRESS
        AssignmentCompletionStatus.NotStarted -> ANALYTICS_SELECT_TRAINEE_COURSE_NOT_STARTED
    }
}
