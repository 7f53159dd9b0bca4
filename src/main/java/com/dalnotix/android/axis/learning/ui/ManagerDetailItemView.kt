/*
 * Renders a team course's assignees as a pull-to-refresh list of learner rows, each showing the
 * learner's name, course version, username, progress and completion status, with an optional
 * manager action menu. DisplayTeamCourseAssignees hosts the SwipeRefresh and LazyColumn and hands
 * row building to teamCourseAssigneeItems. ManagerDetailAssigneeView turns one TeamCourseAssignee
 * into display strings and a clamped percentage, and binds every callback to that assignee.
 * ManagerDetailItemView then passes these to ManagerDetailItem, which chooses a phone or tablet
 * layout. No state is held here: the refreshing flag and the expanded menu (expandedCourse) come
 * from the caller, and every user action goes back up through the callbacks.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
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
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TraineeDetailsEvents
import com.dalnotix.android.axis.getCourseCompletionStatusForAnalytics
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.axis.learning.reporting.reportingViews.MoreOptionsSetting
import com.dalnotix.android.axis.learning.utils.CourseAssignmentStatus
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.ProgressIndication
import com.dalnotix.android.axis.learning.utils.isAssignmentMenuExpanded

/**
 * Stateless list host. The caller owns both the assignee list (read through State) and the
 * refreshing flag, and reacts to onRefresh by reloading and then clearing
 * courseAssigneesIsRefreshing.
 */
@ExperimentalMaterialApi
@Composable
fun DisplayTeamCourseAssignees(
    teamCourseAssignees: State<List<TeamCourseAssignee>?>,
    isPhone: Boolean,
    enabled: Boolean,
    padding: PaddingValues,
    expandedCourse: TeamCourseAssignee?,
    isRemoteSignOffEnabled: Boolean,
    shouldShowMarkComplete: Boolean,
    currentUserIsManager: Boolean,
    currentUserId: String,
    isManagerActionReasonEnabled: Boolean,
    courseAssigneesIsRefreshing: Boolean,
    onRefresh: () -> Unit,
    onClickMore: (TeamCourseAssignee) -> Unit,
    onMoreMenuClicked: (TeamCourseAssignee) -> Unit,
    onMoreMenuOptionClick: (ManagerActionMoreOption, TeamCourseAssignee) -> Unit,
    onClick: (TeamCourseAssignee) -> Unit
) {
    Column(
        modifier = Modifier.padding(padding)
    ) {
        // The spinner follows courseAssigneesIsRefreshing on each recomposition, so it keeps
        // spinning until the caller passes false again.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = courseAssigneesIsRefreshing),
            onRefresh = { onRefresh() },
            indicator = { state, trigger ->
                SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
            }
        ) {
            // The test tag lets UI tests find this list. The 8dp content padding applies around
            // the whole list, not between rows.
            LazyColumn(
                modifier = Modifier.testTag("teamCourseList"),
                contentPadding = PaddingValues(dimensionResource(id = R.dimen.margin_8dp))
            ) {
                // The arguments are positional and in a different order from this function's own
                // parameters, so any change must follow teamCourseAssigneeItems' declaration
                // exactly. The State object is passed as is, so the list is read inside that
                // builder rather than here.
                teamCourseAssigneeItems(
                    teamCourseAssignees, currentUserIsManager, currentUserId,
                    isManagerActionReasonEnabled, isRemoteSignOffEnabled, expandedCourse, isPhone,
                    shouldShowMarkComplete, enabled, onClickMore, onMoreMenuClicked,
                    onMoreMenuOptionClick, onClick
                )
            }
        }
    }
}

/**
 * Maps one assignee to the plain values ManagerDetailItemView needs. Each callback is wrapped so
 * that it carries this teamCourseAssignee, which keeps the lower views free of the model type.
 * offerManagerActions decides whether the more-options menu is shown at all.
 */
@ExperimentalMaterialApi
@Composable
fun ManagerDetailAssigneeView(
    teamCourseAssignee: TeamCourseAssignee,
    isRemoteSignOffEnabled: Boolean,
    expandedCourse: TeamCourseAssignee?,
    isPhone: Boolean,
    offerManagerActions: Boolean,
    shouldShowMarkComplete: Boolean,
    enabled: Boolean,
    onClickMore: (TeamCourseAssignee) -> Unit,
    onMoreMenuClicked: (TeamCourseAssignee) -> Unit,
    onMoreMenuOptionClick: (ManagerActionMoreOption, TeamCourseAssignee) -> Unit,
    onClick: (TeamCourseAssignee) -> Unit
) {
    val courseAssignment = teamCourseAssignee.courseAssignment
    val context: Context = LocalContext.current
    // A null result means there is no completion date to show, and the when block below maps that
    // to an empty label.
    val standardDateFormat =
        CourseDetailsUtils().convertToDate(courseAssignment.assigneeCompletionTimestamp)
    // The branches are checked in order, so a missing date gives "" on both phone and tablet. When
    // a date exists, the phone shows the completed text with that date filled in, and the tablet
    // shows only the plain completed label.
    val completedText = when {
        standardDateFormat == null -> ""
        isPhone -> stringResource(
            R.string.completed_text_with_date,
            standardDateFormat
        )
        else -> stringResource(R.string.manager_detail_item_completed)
    }

    // Computed once and later clamped for the progress bar. For example, a raw value of 120
    // becomes 100f and a raw value of -5 becomes 0f.
    val assigneeProgressPercent =
        CourseAssignmentUtils.assigneeProgressPercent(courseAssignment, isRemoteSignOffEnabled)
    // expandedCourse is one value shared by every row. This compares it with the current row to
    // decide whether this row's menu is open.
    val isTeamAssignmentExpanded =
        isAssignmentMenuExpanded(expandedCourse, teamCourseAssignee)


    // The name is first and last name joined with one space. The progress text calls
    // assigneeProgressPercent again instead of using the clamped value. The onClick lambda casts
    // the composition's context to ManagerActivity, so this view must be hosted in that activity
    // or the cast throws.
    ManagerDetailItemView(
        name = teamCourseAssignee.userDetails.firstName + " " + teamCourseAssignee.userDetails.lastName, // note that this is the learner name
        userName = teamCourseAssignee.userDetails.username,
        offerManagerActions = offerManagerActions,
        version = teamCourseAssignee.courseAssignment.version,
        stepProgressText = stringResource(
            R.string.manager_detail_item_progress_text,
            CourseAssignmentUtils.assigneeProgressPercent(courseAssignment, isRemoteSignOffEnabled)
        ),
        completionStatus = CourseAssignmentUtils.assignmentCompletionStatus(courseAssignment, isRemoteSignOffEnabled),
        completionPercentage = assigneeProgressPercent.toFloat().coerceIn(0f, 100f),
        expandedDropDownMenu = isTeamAssignmentExpanded,
        shouldShowMarkComplete = shouldShowMarkComplete,
        isPhone = isPhone,
        enabled = enabled,
        completedText = completedText,
        onMoreMenuClicked = { onMoreMenuClicked(teamCourseAssignee) },
        onMoreMenuOptionClick = { onMoreMenuOptionClick(it, teamCourseAssignee) },
        onClickMore = { onClickMore(teamCourseAssignee) },
        onClick = {
            onClick(teamCourseAssignee)
            with(context as ManagerActivity) {
                // Runs after the caller's onClick. It logs a select-trainee event with the
                // learner's full name and the completion status taken from the assignment, using
                // the same remote sign-off flag as the progress.
                logManagerActivityAnalyticsEvent(
                    EventTypes.TRAINEE_DETAILS_EVENTS,
                    TraineeDetailsEvents.SELECT_TRAINEE.lookupKey,
                    (teamCourseAssignee.userDetails.firstName + " " + teamCourseAssignee.userDetails.lastName),
                    teamCourseAssignee.courseAssignment.getCourseCompletionStatusForAnalytics(
                        isRemoteSignOffEnabled
                    )
                )
            }
        }
    )
}

/**
 * Header line of a row. The name is capped at three lines and ends with an ellipsis. The version
 * label stays on one line and is left empty when version is null.
 */
@Composable
private fun LearnerNameAndVersionRow(name: String, version: Int?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = name,
            color = colorResource(id = R.color.neutral_900),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            modifier = Modifier.padding(end = 8.dp)
        )
        // IntrinsicSize.Max sizes the version label to its full single-line text width. The 8dp
        // top padding sets it lower than the larger name text.
        Text(
            text = version?.let {
                stringResource(
                    id = R.string.course_version,
                    version
                )
            } ?: "",
            color = colorResource(R.color.neutral_600),
            fontSize = 14.sp,
            lineHeight = 16.sp,
            overflow = TextOverflow.Visible,
            maxLines = 1,
            modifier = Modifier
                .width(IntrinsicSize.Max)
                .padding(top = dimensionResource(id = R.dimen.margin_8dp)),
        )
    }
}

/**
 * Common row frame. The name, username, progress and the content slot all sit inside one clickable
 * Box, so with enabled false the whole row ignores taps. The content slot is placed differently in
 * the phone and tablet layouts.
 */
@ExperimentalMaterialApi
@Composable
fun ManagerDetailItem(
    isPhone: Boolean,
    name: String,
    userName: String,
    version: Int?,
    progressText: String,
    completionPercentage: Float,
    completionStatus: AssignmentCompletionStatus,
    completedText: String,
    enabled: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Column {
        Box(
            modifier = Modifier.clickable(
                enabled = enabled,
                onClick = { onClick() }
            )
        ) {
            Column(
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)
            ) {
                // The color is chosen from the percentage by getProgressColor. It is resolved once
                // here and shared by whichever layout is drawn.
                val progressColor = colorResource(id = getProgressColor(completionPercentage))
                LearnerNameAndVersionRow(name = name, version = version)
                // The phone layout stacks the username above the progress. The tablet layout puts
                // the username and the progress side by side.
                if (isPhone) PhoneUsernameAndProgress(
                    userName,
                    completionPercentage,
                    progressColor,
                    progressText,
                    completionStatus,
                    completedText,
                    content
                ) else TabletUsernameAndProgress(
                    userName,
                    completionPercentage,
                    progressColor,
                    progressText,
                    completionStatus,
                    completedText,
                    content
                )
            }
        }
        // The divider sits outside the clickable Box, so taps on it or on its 18dp top gap do not
        // trigger onClick.
        Divider(
            modifier = Modifier
                .padding(top = 18.dp)
                .fillMaxWidth()
                .height(1.dp),
            color = colorResource(id = R.color.light_gray_15)
        )
    }
}

/**
 * Adds the manager menu as the content slot of ManagerDetailItem. When offerManagerActions is
 * false the slot stays empty, and neither the menu nor its callbacks are used.
 */
@ExperimentalMaterialApi
@Composable
fun ManagerDetailItemView(
    name: String,
    userName: String,
    offerManagerActions: Boolean,
    version: Int?,
    stepProgressText: String,
    completionStatus: AssignmentCompletionStatus,
    completionPercentage: Float,
    expandedDropDownMenu: Boolean,
    shouldShowMarkComplete: Boolean,
    isPhone: Boolean,
    enabled: Boolean,
    completedText: String,
    onMoreMenuClicked: (Boolean) -> Unit,
    onMoreMenuOptionClick: (ManagerActionMoreOption) -> Unit,
    onClickMore: () -> Unit,
    onClick: () -> Unit
){
    ManagerDetailItem(
        isPhone,
        name,
        userName,
        version,
        stepProgressText,
        completionPercentage,
        completionStatus,
        completedText,
        enabled,
        onClick
    ) {
        if (offerManagerActions) {
            // The arguments are positional, so their order must match MoreOptionsSetting's
            // declaration. The menu's open state comes only from expandedDropDownMenu, which the
            // caller sets in response to onMoreMenuClicked.
            MoreOptionsSetting(
                isPhone,
                expandedDropDownMenu,
                enabled,
                onMoreMenuClicked,
                onMoreMenuOptionClick,
                shouldShowMarkComplete,
                onClickMore
            )
        }
    }
}

/**
 * Phone preview, drawn once for each status supplied by ManagerDetailStatusParameterProvider.
 */
@ExperimentalMaterialApi
@Preview(
    showBackground = true,
    device = Devices.NEXUS_5
)
@Composable
fun ManagerDetailItemViewPhonePreview(@PreviewParameter(ManagerDetailStatusParameterProvider::class) status: AssignmentCompletionStatus) {

    // completedText includes a date here, matching what the phone branch in
    // ManagerDetailAssigneeView produces.
    ManagerDetailItemView(
        name = "Learner MacNameAlphabet spaghetti",
        userName = "Special Manager",
        offerManagerActions = true,
        version = 1,
        stepProgressText = "66 %",
        completionStatus = status,
        completionPercentage = 66f,
        expandedDropDownMenu = false,
        shouldShowMarkComplete = false,
        isPhone = true,
        enabled = true,
        completedText = "Completed = Jun 15,2022",
        onMoreMenuClicked = {},
        onMoreMenuOptionClick = {},
        onClickMore = {},
        onClick = {}
    )
}

/**
 * Tablet preview with the same status parameters. completedText is a plain label because the
 * tablet branch shows no date.
 */
@ExperimentalMaterialApi
@Preview(
    showBackground = true,
    device = Devices.PIXEL_C,
    name = "Tablet"
)
@Composable
fun ManagerDetailItemViewTabletPreview(@PreviewParameter(ManagerDetailStatusParameterProvider::class) status: AssignmentCompletionStatus) {

    // isPhone is false, so this preview draws TabletUsernameAndProgress.
    ManagerDetailItemView(
        name = "Learner McLearner",
        userName = "Special Manager",
        offerManagerActions = true,
        version = 1,
        stepProgressText = "66 %",
        completionStatus = status,
        completionPercentage = 66f,
        expandedDropDownMenu = false,
        shouldShowMarkComplete = false,
        isPhone = false,
        enabled = true,
        completedText = "COMPLETED",
        onMoreMenuClicked = {},
        onMoreMenuOptionClick = {},
        onClickMore = {},
        onClick = {}
    )
}

/**
 * Phone body. The username comes first, then a bottom-aligned row with the progress and status on
 * the left and the content slot on the right. The progress text uses neutral_900.
 */
@Composable
private fun PhoneUsernameAndProgress(
    userName: String,
    completionPercentage: Float,
    progressColor: Color,
    progressText: String,
    completionStatus: AssignmentCompletionStatus,
    completedText: String,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = userName,
            color = colorResource(R.color.neutral_600),
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 8.dp)
        )
        Row(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            Column(horizontalAlignment = Alignment.Start) {
                ProgressIndication(
                    completionStatus,
                    completionPercentage,
                    progressColor,
                    progressText,
                    completedText,
                    colorResource(R.color.neutral_900)
                )
                // The second argument is true in the phone layout and false in the tablet one,
                // which is the only difference between the two status calls.
                CourseAssignmentStatus(completionStatus, true)
            }
            Column(horizontalAlignment = Alignment.End) {
                content()
            }
        }
    }
}

/**
 * Tablet body. The username is on the left. On the right, the progress and status are stacked
 * above the content slot, all right-aligned. Here the progress text uses success_800 instead of
 * the phone's neutral_900.
 */
@Composable
private fun TabletUsernameAndProgress(
    userName: String,
    completionPercentage: Float,
    progressColor: Color,
    progressText: String,
    completionStatus: AssignmentCompletionStatus,
    completedText: String,
    content: @Composable () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = userName,
            color = colorResource(R.color.neutral_600),
            fontSize = 14.sp,
        )
        Column(horizontalAlignment = Alignment.End) {
            // The 16dp bottom padding keeps the status apart from the content slot stacked below
            // it.
            Column(
                modifier = Modifier.padding(bottom = 16.dp),
                horizontalAlignment = Alignment.End
            ) {
                ProgressIndication(
                    completionStatus,
                    completionPercentage,
                    progressColor,
                    progressText,
                    completedText,
                    colorResource(R.color.success_800)
                )
                CourseAssignmentStatus(completionStatus, false)
            }
            content()
        }
    }
}
