/*
 * Renders a pull-to-refresh, paged list of due course assignments as cards, with sorting and
 * settings above it and a per-card more-options menu. DisplayCoursesDueDatesData stacks the
 * no-internet banner, the settings row and DisplayAssignmentDetailsList, which wraps
 * DisplayAssignmentsListCard in SwipeRefresh. Each card shows DisplayDueAssignmentDetails, and
 * DisplayUserMoreOptions fills its content slot only when shouldOfferActions holds. Shared state
 * lives in CoursesDueDatesViewModel: the dueAssignments paging flow, the refreshing flag and
 * moreOptionsExpanded. Tapping a card starts ManagerActivity for a result, and a RESULT_OK reply
 * reloads the list.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import com.dalnotix.android.axis.learning.compose.UhOhError
import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemsIndexed
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.LinearProgressIndicatorView
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.SignOffState
import com.dalnotix.android.axis.learning.reportingAssignedCourseSortOptions
import com.dalnotix.android.axis.learning.reporting.BottomSheetType
import com.dalnotix.android.axis.learning.reporting.CoursesDueDatesViewModel
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.reporting.dataSource.DueAssignmentFullData
import com.dalnotix.android.axis.learning.reporting.dataSource.hasPendingApprovalForCourse
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.AssignedDueCoursesRequest
import kotlin.math.roundToInt

/**
 * Wraps the card list in SwipeRefresh so a pull gesture reloads the paged assignments.
 */
@Composable
internal fun DisplayAssignmentDetailsList(
    coursesDueDatesViewModel: CoursesDueDatesViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    isManagerActionReasonsEnabled: Boolean,
    openSheet: (BottomSheetType) -> Unit
) {

    // The spinner follows the view model's refreshing flag, not the paging load state, so it shows
    // only while the view model reports a refresh.
    val isRefreshing by coursesDueDatesViewModel.dueAssignmentsIsRefreshing.collectAsState()
    // This collector exists only so the pull gesture can call refresh() on the paged data.
    val lazyAssignmentsPagingItems = coursesDueDatesViewModel.dueAssignments.collectAsLazyPagingItems()

    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing),
        onRefresh = { lazyAssignmentsPagingItems.refresh() },
        indicator = { state, refreshTrigger ->
            SwipeRefreshIndicator(state, refreshTrigger)
        }
    ) {
        // All list content, including the loading, error and empty states, comes from the card
        // list composable.
        DisplayAssignmentsListCard(coursesDueDatesViewModel, isPhone, enabled, isManagerActionReasonsEnabled, openSheet)
    }
}

/**
 * Shows one card per loaded assignment, or a single error, loading or empty-results item chosen
 * from the paging load states.
 */
@Composable
internal fun DisplayAssignmentsListCard(
    coursesDueDatesViewModel: CoursesDueDatesViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    isManagerActionReasonsEnabled: Boolean,
    openSheet: (BottomSheetType) -> Unit
) {
    // This gets the current context.
    val context = LocalContext.current

    // Collected again here so this composable can refresh the data itself after ManagerActivity
    // returns.
    val lazyCoursesPagingItems = coursesDueDatesViewModel.dueAssignments.collectAsLazyPagingItems()

    // The launcher must be registered during composition, before any card click can call launch().
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Refresh data when comes back with result ok
            lazyCoursesPagingItems.refresh()
        }
    }

    // The test tag lets UI tests find the list; the 8dp content padding adds to the 8dp padding
    // around each card.
    LazyColumn(modifier = Modifier.testTag("assignmentsList"), contentPadding = PaddingValues(all = dimensionResource(id = R.dimen.margin_8dp))) {
        // the list items are only shown while the refresh is neither failed nor loading
        if (lazyCoursesPagingItems.loadState.refresh !is LoadState.Error && lazyCoursesPagingItems.loadState.refresh !is LoadState.Loading) {
            // Paging can hand back null placeholders, and the let skips them so no card is drawn
            // for them.
            itemsIndexed(lazyCoursesPagingItems) { _, assignmentFullData ->
                assignmentFullData?.let {
                    // Worked out once per item, outside the click and slot lambdas, so the header
                    // and the menu agree on whether actions are offered.
                    val shouldOfferManagerActions = assignmentFullData.shouldOfferActions(isManagerActionReasonEnabled = isManagerActionReasonsEnabled)
                    // START CARD VIEW
                    Card(
                        modifier = Modifier
                            .padding(dimensionResource(id = R.dimen.margin_8dp))
                            .fillMaxWidth()
                            .clickable(enabled = enabled) {
                                // on click, open the manager activity with the assignment details
                                val intent = Intent(context, ManagerActivity::class.java)
                                // Only the assigned course id and the team id go to
                                // ManagerActivity, under the key "REPORTING_COURSE_DATA".
                                val reportingCourseData = ReportingCourseData(assignmentFullData.assignmentData.assignedCourseId, assignmentFullData.assignmentData.teamId)
                                intent.putExtra("REPORTING_COURSE_DATA", reportingCourseData)
                                // Managers are sent as Role.MANAGER; every other viewer is sent as
                                // Role.SUPERVISOR, so the role never depends on the assignee.
                                if (assignmentFullData.isUserManager) intent.putExtra("TEAM_ROLE", Role.MANAGER.role)
                                else intent.putExtra("TEAM_ROLE", Role.SUPERVISOR.role)
                                // Launching through the launcher sends the activity's result back
                                // to the callback above, which refreshes the list on RESULT_OK.
                                launcher.launch(intent)
                            },
                        colors = CardDefaults.cardColors(
                            containerColor = Color.White
                        ),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = dimensionResource(id = R.dimen.margin_2dp)
                        )
                    ) {

                        Row {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .align(Alignment.CenterVertically)
                            ) {

                                // The more-options slot goes in next to the learner name; the
                                // content lambda draws nothing when actions are not offered.
                                DisplayDueAssignmentDetails(
                                    assignmentFullData = assignmentFullData,
                                    content = {
                                        // the more options are only shown when manager actions are offered
                                        if (shouldOfferManagerActions)
                                            DisplayUserMoreOptions(coursesDueDatesViewModel = coursesDueDatesViewModel, isPhone = isPhone, enabled = enabled, dueAssignmentFullData = assignmentFullData, openSheet = openSheet)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }

        when {
            // The first matching branch wins. An Error or Loading refresh shows one item in place
            // of the cards, because the items block above is skipped for those states.
            lazyCoursesPagingItems.loadState.refresh is LoadState.Error -> {
                item {
                    UhOhError()
                }
            }
            lazyCoursesPagingItems.loadState.refresh is LoadState.Loading -> {
                item {
                    DisplayLoadingView()
                }
            }
            lazyCoursesPagingItems.loadState.refresh is LoadState.NotLoading -> {
                // A finished refresh with zero items shows the no-results view; with one or more
                // items nothing more is added.
                if (lazyCoursesPagingItems.itemCount == 0) {
                    // nothing was loaded
                    item {
                        DisplayNoResultsView()
                    }
                }
            }
            lazyCoursesPagingItems.loadState.append is LoadState.Error -> {
                // render nothing as the screen is already showing up list and error result from refresh will be shown
            }
            lazyCoursesPagingItems.loadState.append is LoadState.Loading -> {
                item {
                    DisplayLoadingView()
                }
            }
        }
    }
}

/**
 * Top-level screen body; padding comes from the caller and applies to the banner, the settings and
 * the list together.
 */
@Composable
internal fun DisplayCoursesDueDatesData(
    coursesDueDatesViewModel: CoursesDueDatesViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    padding: PaddingValues,
    isManagerActionReasonsEnabled: Boolean,
    openSheet: (BottomSheetType) -> Unit
) {
    Column(modifier = Modifier.padding(padding)) {
        DisplayNoInternetBannerContent(enabled)

        // On phones the settings get true and fill the column; on larger screens they get false
        // and sit centered in a full-width Row.
        if (isPhone) {
            CoursesDueAssignmentSettings(coursesDueDatesViewModel, reportingAssignedCourseSortOptions, true, enabled, openSheet)
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                CoursesDueAssignmentSettings(coursesDueDatesViewModel, reportingAssignedCourseSortOptions, false, enabled, openSheet)
            }
        }

        DisplayAssignmentDetailsList(coursesDueDatesViewModel, isPhone, enabled, isManagerActionReasonsEnabled, openSheet)
    }
}

// Displays the details of an assignment, with the given content shown next to the learner name
@Composable
internal fun DisplayDueAssignmentDetails(
    assignmentFullData: DueAssignmentFullData,
    content: @Composable () -> Unit)
{
    val assignmentData = assignmentFullData.assignmentData
    // The progress bar and the steps text share this colour. A completionPercentage of 20.0 gives
    // a bar value of 0.2 and progress text built from the rounded value 20.
    val progressColor = colorResource(id = getProgressColor(assignmentData.completionPercentage))

    // Only the start padding comes from the dimension resource; the end and top paddings are fixed
    // at 16dp.
    val horizontalPadding = dimensionResource(id = R.dimen.margin_16dp)
    // displaying learner name and user menu
    Row(
        modifier = Modifier
            .padding(start = horizontalPadding, top = 16.dp, end = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        // With softWrap off, long names stay on one line and end in an ellipsis instead of
        // wrapping.
        Text(
            text = assignmentFullData.learnerName,
            color = colorResource(id = R.color.neutral_900),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            softWrap = false, maxLines = 3
        )
        // The Box keeps the caller's slot content, such as the more-options control, grouped as
        // one child of the row.
        Box{
            content()
        }
    }

    // Display Team name
    Text(
        text = assignmentData.teamName ?: "",
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
        color = colorResource(id = R.color.neutral_600),
        fontSize = 14.sp,
        overflow = TextOverflow.Ellipsis,
        softWrap = false, maxLines = 3
    )

    // display progress bar
    LinearProgressIndicatorView(
        modifier = Modifier.padding(horizontal = 16.dp),
        progress = assignmentData.completionPercentage / 100,
        progressBarColor = progressColor,
        progressText = stringResource(id = R.string.manager_detail_item_progress_text, assignmentData.completionPercentage.roundToInt())
    )


    // Display steps completed text
    Text(
        text = stringResource(R.string.reporting_step_completed_text, assignmentData.stepsCompleted, assignmentData.totalSteps),
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = dimensionResource(id = R.dimen.margin_8dp)),
        color = progressColor,
        fontSize = 14.sp
    )

    // Sign-off state comes from the signOffState() extension at the end of this file.
    val signOffState = assignmentData.signOffState()
    // A missing due date is passed on as an empty string, so AssignmentStatus always gets a
    // non-null value.
    val formattedDueDate = assignmentData.dueDate ?: ""
    AssignmentStatus(dueDate = formattedDueDate, signOff = signOffState)
}

/*Preview for Display Due Assignment Details*/
@Preview
@Composable
internal fun DisplayDueAssignmentDetailsPreview() {

    // Sample request with positional arguments, in the order the constructor takes them.
    val assignmentData = AssignedDueCoursesRequest(
        "assignedCourseId",
        "learnerId",
        5,
        10,
        0L,
        null,
        null,
        null,
        false,
        null,
        null,
        20.0f,
        0,
        null,
        null,
        "Team Name",
        "supervisor"
    )

    val assignmentFullData = DueAssignmentFullData(true, false, "Learner Name", "User Name", "Course Name", assignmentData)

    // The empty content slot renders the card body without a more-options control.
    Column { DisplayDueAssignmentDetails(assignmentFullData = assignmentFullData, content = {}) }
}

/**
 * Binds one card's more-options control to the view model, which tracks which single card, if any,
 * has its menu open.
 */
@Composable
internal fun DisplayUserMoreOptions(coursesDueDatesViewModel: CoursesDueDatesViewModel, isPhone: Boolean, enabled: Boolean, dueAssignmentFullData: DueAssignmentFullData, openSheet: (BottomSheetType) -> Unit) {

    // moreOptionsExpanded holds the assignment whose menu is open, or null when no menu is open.
    val moreOptionsExpanded by coursesDueDatesViewModel.moreOptionsExpanded.observeAsState(null)
    val shouldShowMarkCompleteOption by coursesDueDatesViewModel.shouldShowMarkCompleteOption.observeAsState(false)
    val fullData = moreOptionsExpanded
    // Matching on assignedCourseId means only the card whose id equals the stored assignment's id
    // shows an open menu; when nothing is stored, fullData is null and the id is compared against
    // null.
    val isMoreMenuShown = fullData?.assignmentData?.assignedCourseId == dueAssignmentFullData.assignmentData.assignedCourseId
    // Opening the menu stores this assignment and closing it stores null. Choosing an option runs
    // the action and then clears the state. onClick records the assignment and opens the
    // MORE_OPTIONS bottom sheet.
    MoreOptionsSetting(
        isPhone = isPhone,
        expanded = isMoreMenuShown,
        enabled = enabled,
        onMoreMenuClicked = { isShow -> coursesDueDatesViewModel.onMoreMenuStateUpdate(if (isShow) dueAssignmentFullData else null) },
        onMoreOptionClick = { selectedOption ->
            when (selectedOption) {
                // Only DELETE and MARK_COMPLETE trigger view model actions; any other option just
                // closes the menu.
                ManagerActionMoreOption.DELETE -> coursesDueDatesViewModel.deleteOptionSelected(dueAssignmentFullData)
                ManagerActionMoreOption.MARK_COMPLETE -> coursesDueDatesViewModel.markCompleteOptionSelected(dueAssignmentFullData)
                else -> Unit
            }
            // Close the more menu. Set menu state to null
            coursesDueDatesViewModel.moreOptionsExpanded.value = null
        },
        shouldShowMarkCompleteOption,
        onClick = {
            coursesDueDatesViewModel.showMoreOptions(dueAssignmentFullData)
            openSheet(BottomSheetType.MORE_OPTIONS)
        }
    )
}

/**
 * Check if the assignment is completed:
 * - if the assigned course requires course level sign off, it is signed off, has a trainer sign off timestamp or a sign off trainer name
 * - otherwise, the assignee completion timestamp is set or it has a sign off trainer name
 */
private fun isAssignmentCompleted(assignment: AssignedDueCoursesRequest): Boolean {
    // With course-level sign-off required, an assignment that has only assigneeCompletionTimestamp
    // set counts as not completed. A sign-off trainer name alone counts in both branches.
    return if (assignment.courseLevelSignOffRequired) {
        assignment.signedOffAt != null ||
            assignment.trainerSignOffTimestamp != null ||
            !assignment.signOffTrainerName.isNullOrEmpty()
    } else {
        assignment.assigneeCompletionTimestamp != null ||
            !assignment.signOffTrainerName.isNullOrEmpty()
    }
}

/**
 * Actions need a manager viewer who is not the assignee. Example: a manager, not the assignee,
 * with a pending approval on an incomplete course gets actions when reasons are enabled, and none
 * when they are disabled.
 */
internal fun DueAssignmentFullData.shouldOfferActions(isManagerActionReasonEnabled: Boolean): Boolean {
    return isUserManager && !currentUserIsAssignee &&
            when (isManagerActionReasonEnabled) {
                true -> !isAssignmentCompleted(assignmentData)
                false -> !(assignmentData.hasPendingApprovalForCourse() || isAssignmentCompleted(assignmentData))
            }
}

// 0 means the sign off was requested; 1 with a sign off time means it was approved
internal fun AssignedDueCoursesRequest.signOffState(): SignOffState {
    // A signOff of 1 with neither signedOffAt nor trainerSignOffTimestamp set gives OTHER, as does
    // any value other than 0 or 1.
    return if (signOff == 0) {
        SignOffState.REQUESTED
    } else if (signOff == 1 && (signedOffAt != null || trainerSignOffTimestamp != null)) {
        SignOffState.APPROVED
    } else {
        SignOffState.OTHER
    }
}
