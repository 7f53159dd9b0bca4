/*
 * Renders a team's due-course report with Jetpack Compose. DisplayTeamDueDatesData shows the
 * offline banner, the team name and the assignment settings row, then hands off to
 * DisplayTeamCourseDetailsList, which wraps DisplayTeamCourseCardList in pull-to-refresh. The card
 * list collects paged TeamDueCourseFullData from TeamsDueDatesViewModel and draws one card per
 * item, or a loading or no-results row depending on the Paging load state. Tapping a card opens
 * ManagerActivity for a result and refreshes the pager when it returns RESULT_OK. The per-card
 * menu reads and writes the view model's moreOptionsExpanded, and private extensions decide
 * whether manager actions are offered and how sign-off values map to SignOffState.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemsIndexed
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.LinearProgressIndicatorView
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.SignOffState
import com.dalnotix.android.axis.learning.teamCoursesDueDatesSortOptions
import com.dalnotix.android.axis.learning.reporting.BottomSheetType
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.reporting.TeamsDueDatesViewModel
import com.dalnotix.android.axis.learning.reporting.dataSource.hasPendingApprovalForCourse
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.TeamDueCourseFullData
import com.dalnotix.api.TeamDueCourseItem
import kotlin.math.roundToInt

/**
 * Lazy list of course cards driven by the paging load state; shared by tablet and phone layouts
 * through the isPhone flag, which it only passes down.
 */
@Composable
fun DisplayTeamCourseCardList(
    teamsDueDatesViewModel: TeamsDueDatesViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    isManagerActionReasonEnabled: Boolean,
    openSheet: (type: BottomSheetType) -> Unit
) {
    // This collection is separate from the one made in DisplayTeamCourseDetailsList, although both
    // come from the same view model flow; the activity-result refresh below goes through this
    // instance.
    val teamCoursesDueItems: LazyPagingItems<TeamDueCourseFullData> =
        teamsDueDatesViewModel.teamDueCourses.collectAsLazyPagingItems()

    val context = LocalContext.current

    // Registered once per composition so that any card can launch ManagerActivity and have the
    // list reloaded when that activity reports RESULT_OK; other result codes leave the list as it
    // is.
    val managerActions = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.resultCode == Activity.RESULT_OK) {
                // Refresh pager.
                teamCoursesDueItems.refresh()
            }
        }
    }
    LazyColumn(
        modifier = Modifier.testTag("teamCourseCardList"),
        contentPadding = PaddingValues(all = dimensionResource(id = R.dimen.margin_8dp))
    ) {
        with(teamCoursesDueItems.loadState) {
            // Items are emitted only once the refresh load has settled without error, so the rows
            // are replaced by the loading row while a refresh runs, and by the no-results row
            // after a failed refresh.
            if (refresh !is LoadState.Loading && refresh !is LoadState.Error) {
                // A null model is a paging placeholder not yet loaded, and it draws nothing.
                itemsIndexed(teamCoursesDueItems) { _, model ->
                    model?.let {
                        // Worked out per item, because it depends on that row's manager and
                        // assignee flags and its completion state.
                        val shouldOfferManagerActions = it.shouldOfferActions(
                            isManagerActionReasonEnabled = isManagerActionReasonEnabled
                        )
                        DisplayTeamCourseItem(
                            data = it,
                            context = context,
                            model = teamsDueDatesViewModel,
                            shouldOfferManagerActions = shouldOfferManagerActions,
                            launcher = managerActions,
                            isPhone = isPhone,
                            enabled = enabled,
                            openSheet = openSheet
                        )
                    }
                }
            }
            when {
                //Loading Scenario
                refresh is LoadState.Loading -> {
                    item {
                        DisplayLoadingView()
                    }
                }
                // Error Scenario
                refresh is LoadState.Error -> {
                    item {
                        DisplayNoResultsView()
                    }
                }
                refresh is LoadState.NotLoading -> {
                    // A refresh that succeeded with zero rows shows the same empty view as a
                    // failed refresh.
                    if (teamCoursesDueItems.itemCount == 0) {
                        item {
                            DisplayNoResultsView()
                        }
                    }
                }
                // Paging on Scenario
                append is LoadState.Loading -> {
                }
                append is LoadState.Error -> {
                    item { DisplayNoResultsView() }
                }
            }
        }
    }
}

@Composable
private fun DisplayTeamCourseItem(
    data: TeamDueCourseFullData,
    context: Context,
    model: TeamsDueDatesViewModel,
    shouldOfferManagerActions: Boolean,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    isPhone: Boolean,
    enabled: Boolean,
    openSheet: (type: BottomSheetType) -> Unit
) {
    // The whole card is the tap target; when enabled is false the card still draws but ignores
    // taps.
    Card(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.margin_8dp))
            .fillMaxWidth()
            .clickable(enabled = enabled) {
                val intent = Intent(
                    context,
                    ManagerActivity::class.java
                )
                // ManagerActivity receives the assigned course id paired with the team id that the
                // view model currently holds.
                intent.putExtra(
                    "REPORTING_COURSE_DATA",
                    ReportingCourseData(
                        data.teamCourseData.assignedCourseId,
                        model.getTeamId()
                    )
                )
                // The role extra is always set: MANAGER when the viewer manages this learner,
                // otherwise SUPERVISOR.
                if (data.isUserManager) {
                    intent.putExtra("TEAM_ROLE", Role.MANAGER.role)
                }
                else
                    intent.putExtra("TEAM_ROLE", Role.SUPERVISOR.role)

                // Launching through the shared launcher, rather than with startActivity, is what
                // lets the list refresh after the activity finishes with RESULT_OK.
                launcher.launch(intent)
            },
        colors = CardDefaults.cardColors(containerColor = ComposeColor.White),
        elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(R.dimen.margin_2dp)),
    )
    {
        Row {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterVertically)
            ) {
                // The content slot is placed beside the learner name; it stays empty unless
                // manager actions apply to this row.
                DisplayTeamCourseDetails(teamDueCourseFullData = data,
                    content = {
                        // Display More Options..
                        if (shouldOfferManagerActions) {
                            DisplayUserMoreOptions(
                                teamsDueDatesViewModel = model,
                                courseData = data,
                                isPhone = isPhone,
                                enabled = enabled,
                                openSheet = openSheet
                            )
                        }
                    })
            }
        }
    }
}


/**
 * Emits its rows without a container of its own, so the caller's Column stacks them; the preview
 * below relies on the same thing.
 */
@Composable
fun DisplayTeamCourseDetails(
    teamDueCourseFullData: TeamDueCourseFullData,
    content: @Composable () -> Unit
) {
    val teamCourseData = teamDueCourseFullData.teamCourseData
    // completionPercentage is on a 0–100 scale: it picks the colour here, is divided by 100 for
    // the bar and is rounded for the label, so 50f gives progress 0.5 and the label value 50.
    val progressDrawable = getProgressColor(teamCourseData.completionPercentage)
    // A missing due date is passed on to AssignmentStatus as an empty string instead of null.
    val dueDate = teamCourseData.dueDate ?: ""
    val progressColor = colorResource(id = progressDrawable)
    // Stays null until the course name has been laid out once, and both the colour bar and the
    // name are kept from drawing until then.
    var textSize by remember { mutableStateOf<IntSize?>(null) }
    val density = LocalDensity.current
    // Height of the laid out course name, used for the cover color bar
    val textHeight: Dp? = remember(textSize) {
        // Converts the measured pixel height to Dp with the screen density; for example, 60 px at
        // density 3 gives a 20 dp bar.
        textSize?.let {
            with(density) {
                it.height.toDp()
            }
        }
    }
    Row(
        modifier = Modifier
            .padding(
                start = dimensionResource(R.dimen.margin_16dp),
                top = 16.dp,
                end = 16.dp
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Learner Name
        Text(
            text = teamDueCourseFullData.learnerName,
            color = colorResource(id = R.color.neutral_900),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
        // Display More Options
        Box {
            content()
        }
    }
    //Team Learner Name
    Text(
        text = teamDueCourseFullData.userName,
        color = colorResource(id = R.color.neutral_600),
        fontSize = 14.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3,
        modifier = Modifier
            .padding(
                start = 16.dp,
                top = 8.dp,
                end = 16.dp
            )
    )
    // Adding Course Cover Color and CourseName
    Row(
        modifier = Modifier
            .wrapContentHeight(Alignment.Top)
            .padding(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp
            )
    ) {
        // The bar is 4 dp wide and as tall as the laid-out course name (0 dp before the first
        // layout). Its colour comes from Color.parseColor, which throws IllegalArgumentException
        // on a string it cannot parse, while a value like "#FF00FF" parses.
        Divider(
            modifier = Modifier
                .width(4.dp)
                .height(textHeight ?: 0.dp)
                .drawWithContent {
                    // Drawing is skipped until the text has reported its size, so the bar never
                    // appears at a wrong height.
                    if (textSize != null) {
                        drawContent()
                    }
                },
            color = ComposeColor(Color.parseColor(teamCourseData.coverColor))
        )
        // Adding course name
        Text(
            text = teamCourseData.courseName,
            color = colorResource(id = R.color.neutral_900),
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            modifier = Modifier
                .padding(start = 8.dp)
                .weight(1f, fill = false)
                .drawWithContent {
                    // The name is measured in the first pass but only drawn once onTextLayout has
                    // stored its size, which keeps it in step with the bar.
                    if (textSize != null) {
                        drawContent()
                    }
                },
            onTextLayout = {
                textSize = it.size
            }
        )
    }
    // Display Progress
    LinearProgressIndicatorView(
        modifier = Modifier
            .padding(horizontal = 16.dp),
        progress = teamDueCourseFullData.teamCourseData.completionPercentage / 100,
        progressBarColor = progressColor,
        progressText = stringResource(
            R.string.manager_detail_item_progress_text,
            teamDueCourseFullData.teamCourseData.completionPercentage.roundToInt()
        )
    )
    // Display Steps completed Text
    val stepsCompleted = stringResource(
        R.string.reporting_step_completed_text,
        teamDueCourseFullData.teamCourseData.stepsCompleted,
        teamDueCourseFullData.teamCourseData.totalSteps
    )
    // Shares the progress colour, so the steps line matches the bar's completion band.
    Text(
        text = stepsCompleted,
        color = progressColor,
        fontSize = 14.sp,
        modifier = Modifier
            .padding(
                start = 16.dp,
                top = dimensionResource(R.dimen.margin_8dp),
                end = 16.dp
            )
    )


    // The sign-off state comes from signOffState at the end of this document and is shown together
    // with the due date.
    val status = teamCourseData.signOffState()
    AssignmentStatus(dueDate = dueDate, signOff = status)
}


@Composable
fun DisplayUserMoreOptions(
    teamsDueDatesViewModel: TeamsDueDatesViewModel,
    isPhone: Boolean,
    enabled: Boolean,
    courseData: TeamDueCourseFullData,
    openSheet: (type: BottomSheetType) -> Unit
) {

    // Holds the one course whose menu is open, or null when none is open; any card whose assigned
    // course id matches it renders as expanded.
    val moreOptionsExpanded by teamsDueDatesViewModel.moreOptionsExpanded.observeAsState(null)
    // Defaults to false until the LiveData emits, so Mark Complete stays hidden until the view
    // model decides.
    val shouldShowMarkComplete by teamsDueDatesViewModel.shouldShowMarkCompleteOption.observeAsState(false)
    val assignedCourseId: String = courseData.teamCourseData.assignedCourseId

    // Kotlin's nullable equals returns false when nothing is stored, so no card is expanded by
    // default.
    val isExpanded = moreOptionsExpanded?.teamCourseData?.assignedCourseId.equals(assignedCourseId)
    // Opening stores this course in the view model and closing stores null. Choosing an option
    // runs the matching view model action and then clears the expansion. onClick selects the
    // course and opens the MORE_OPTIONS bottom sheet.
    MoreOptionsSetting(
        isPhone = isPhone,
        expanded = isExpanded,
        enabled = enabled,
        onMoreMenuClicked = { isExpanded ->
            teamsDueDatesViewModel.onMoreMenuStateUpdate(
                courseData = if (isExpanded) courseData else null
            )
        },
        onMoreOptionClick = { action ->
            when (action) {
                // Both handled options pass the full row data, so the view model knows which
                // assignment to act on.
                ManagerActionMoreOption.DELETE -> {
                    teamsDueDatesViewModel.deleteOptionSelected(courseData)
                }
                // Any option other than these two does nothing here, but still closes the menu
                // through the reset that follows.
                ManagerActionMoreOption.MARK_COMPLETE -> {
                    teamsDueDatesViewModel.markCompleteOptionSelected(courseData)
                }
                else -> {}
            }
            teamsDueDatesViewModel.moreOptionsExpanded.value = null
        },
        shouldShowMarkComplete = shouldShowMarkComplete,
        onClick = {
            teamsDueDatesViewModel.showMoreOptions(courseData)
            openSheet.invoke(BottomSheetType.MORE_OPTIONS)
        }
    )

}

/**
 * Handles all the modes required for Teams due
 */
@Composable
fun DisplayTeamDueDatesData(
    teamsDueDatesViewModel: TeamsDueDatesViewModel,
    isPhone: Boolean,
    padding: PaddingValues,
    enabled: Boolean,
    openSheet: (type: BottomSheetType) -> Unit
) {
    // Starts as false until the view model's LiveData emits; this value changes which rows offer
    // manager actions (see shouldOfferActions).
    val isManagerActionReasonEnabledState by
        teamsDueDatesViewModel.isManagerActionReasonEnabled().observeAsState(false)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(padding)
    )
    {
        // The same enabled flag that gates taps and menus decides whether the no-connection banner
        // shows.
        DisplayNoInternetBannerContent(deviceConnected = enabled)
        /**
         * Adds Team Name row and Team Supervisor Assignments
         */
        if (isPhone) {

            // On phones the title fills the full width; the tablet branch below lets it wrap its
            // content, and the padding is otherwise the same.
            Text(
                text = teamsDueDatesViewModel.getTeamName(),
                color = colorResource(id = R.color.neutral_900),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
            )

            // Gets the team's due-date sort options, with isPhone fixed to match this branch.
            TeamsDueAssignmentSettings(
                teamsDueDatesViewModel,
                teamCoursesDueDatesSortOptions,
                isPhone = true,
                enabled = enabled,
                openSheet = openSheet
            )
        } else {
            Text(
                text = teamsDueDatesViewModel.getTeamName(),
                color = colorResource(id = R.color.neutral_900),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
            )

            TeamsDueAssignmentSettings(
                teamsDueDatesViewModel,
                teamCoursesDueDatesSortOptions,
                isPhone = false,
                enabled = enabled,
                openSheet = openSheet
            )
        }

        // Takes the rest of the column below the header rows.
        DisplayTeamCourseDetailsList(
            teamsDueDatesViewModel,
            isPhone,
            isManagerActionReasonEnabled = isManagerActionReasonEnabledState,
            enabled = enabled,
            openSheet = openSheet
        )
    }

}

/**
 * Handles the list of course details
 */
@Composable
fun DisplayTeamCourseDetailsList(
    teamsDueDatesViewModel: TeamsDueDatesViewModel,
    isPhone: Boolean,
    isManagerActionReasonEnabled: Boolean,
    enabled: Boolean,
    openSheet: (type: BottomSheetType) -> Unit,
) {
    // The spinner follows the view model's own refreshing flow, not the paging load state, so it
    // stops only when that flow emits false.
    val swipeRefreshing by
        teamsDueDatesViewModel.teamDueCoursesIsRefreshing.collectAsState()
    val teamCoursesDueItems: LazyPagingItems<TeamDueCourseFullData> =
        teamsDueDatesViewModel.teamDueCourses.collectAsLazyPagingItems()

    // A pull refreshes the paging items collected here; the card list inside collects the same
    // flow separately.
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing = swipeRefreshing),
        onRefresh = { teamCoursesDueItems.refresh() },
        indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        }
    ) {
        DisplayTeamCourseCardList(
            teamsDueDatesViewModel,
            isPhone = isPhone,
            isManagerActionReasonEnabled = isManagerActionReasonEnabled,
            enabled = enabled,
            openSheet = openSheet
        )
    }
}

@Preview
@Composable
fun DisplayTeamCourseDetailsPreview() {
    // Sample row built from positional arguments; a 50% completion puts the preview's progress bar
    // at 0.5.
    val teamDueCourseItem = TeamDueCourseItem(
        "assignedCourseId",
        "learnerId",
        "#FF00FF",
        "Course Name",
        5,
        10,
        "due",
        null,
        null,
        null,
        null,
        false,
        null,
        null,
        50f, // 50%
        0
    )
    val teamDueCourseFullData = TeamDueCourseFullData(
        "Learner Name",
        "User Name",
        true,
        false,
        teamDueCourseItem
    )

    Column {
        // An empty content slot previews the card details without the more-options menu.
        DisplayTeamCourseDetails(
            teamDueCourseFullData,
            content = {}
        )
    }
}


/**
 * Extensions
 */

private fun TeamDueCourseFullData.shouldOfferActions(
    isManagerActionReasonEnabled: Boolean
): Boolean {
    // Actions are offered only to a manager who is not the assignee, so a supervisor, or a manager
    // looking at their own assignment, never gets them.
    if (!isUserManager || currentUserIsAssignee) {
        return false
    }

    // With reasons enabled, a pending approval does not block actions. For example, a manager
    // viewing a learner's uncompleted course that has a pending approval gets actions when this
    // flag is true and none when it is false.
    if (isManagerActionReasonEnabled) {
        return !teamCourseData.isAssignmentCompleted()
    } else {
        return (!teamCourseData.hasPendingApprovalForCourse()
                && !teamCourseData.isAssignmentCompleted())

    }
}

/**
 * With course-level sign-off, any sign-off timestamp or a non-empty trainer name counts as
 * complete. Otherwise an assignee completion timestamp or a trainer name counts. A trainer name
 * alone is enough in both cases.
 */
private fun TeamDueCourseItem.isAssignmentCompleted(): Boolean {
    return if (courseLevelSignOffRequired) {
        // Assignment is complete if signed
        signedOffAt != null ||
                trainerSignOffTimestamp != null ||
                !signOffTrainerName.isNullOrEmpty()
    } else {
        // Assignment is complete if completed
        assigneeCompletionTimestamp != null ||
                !signOffTrainerName.isNullOrEmpty()
    }
}


/**
 * 0 maps to REQUESTED. 1 maps to APPROVED only when at least one sign-off timestamp is set, so 1
 * with both timestamps null gives OTHER, as does any other value.
 */
fun TeamDueCourseItem.signOffState(): SignOffState =
    when {
        signOff == 0 -> SignOffState.REQUESTED
        signOff == 1 &&
                (signedOffAt != null || trainerSignOffTimestamp != null) -> SignOffState.APPROVED
        else -> SignOffState.OTHER
    }
