/*
 * Compose helpers for manager detail rows, plus two plain predicates. ApprovalsRequested draws an
 * awaiting-approval banner sized for phone or tablet. CourseAssignmentStatus shows that banner for
 * the two approval-pending states only. ProgressIndication maps the same status to not-started
 * text, a progress bar or completed text. isAssignmentMenuExpanded matches an assignee against the
 * expanded one by assigned course id. offerActionsForAssignment decides whether the current
 * manager may act on an assignment.
 */
package com.dalnotix.android.axis.learning.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.LinearProgressIndicatorView
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.AssignmentCompletionStatus
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.api.CourseAssignment

@Composable
fun ApprovalsRequested(
    isPhone: Boolean = true
) {
    // Phone uses 12dp around the row and a 4dp gap after the icon; tablet uses 16dp and 8dp.
    val padding = if (isPhone) 12.dp else 16.dp
    val endPadding = if (isPhone) 4.dp else 8.dp
    Row(
        modifier = Modifier
            .wrapContentHeight()
            .padding(top = 8.dp)
            .background(
                colorResource(R.color.sign_off_awaiting_background)
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Padding is even except at the end, which is narrower and sets the gap before the text.
        Icon(
            painter = painterResource(
                id = R.drawable.ic_icon_timer_small
            ),
            contentDescription =
                stringResource(id = R.string.assignee_detail_checkmark_icon),
            modifier = Modifier
                .padding(
                    start = padding,
                    top = padding,
                    end = endPadding,
                    bottom = padding
                )
                .size(size = if (!isPhone) 20.dp else 16.dp),
            tint = colorResource(id = R.color.manager_detail_orange)
        )
        // There is no start padding, because the icon's end padding already spaces the text from
        // it.
        Text(
            text = stringResource(id = R.string.awaiting_approval),
            modifier = Modifier
                .padding(
                    top = padding,
                    end = padding,
                    bottom = padding
                ),
            color = colorResource(id = R.color.manager_detail_orange),
            fontSize = if (isPhone) 12.sp else 18.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Preview(group = "managerDetail")
@Composable
fun ApprovalsRequestedPhonePreview() {
    ApprovalsRequested(isPhone = true)
}

/**
 * The 720dp width with isPhone false renders the tablet sizes.
 */
@Preview(group = "managerDetail", widthDp = 720)
@Composable
fun ApprovalsRequestedTabletPreview() {
    ApprovalsRequested(isPhone = false)
}

@Composable
fun CourseAssignmentStatus(status: AssignmentCompletionStatus, isPhone: Boolean = true) {
    // Only InProgressPendingApproval and CompleteNeedingStepApproval draw anything; the other
    // three states draw nothing.
    when (status) {
        AssignmentCompletionStatus.NotStarted -> {
        }
        AssignmentCompletionStatus.InProgress -> {
        }
        AssignmentCompletionStatus.InProgressPendingApproval -> {
            ApprovalsRequested(isPhone = isPhone)
        }
        AssignmentCompletionStatus.CompleteNeedingStepApproval -> {
            ApprovalsRequested(isPhone = isPhone)
        }
        AssignmentCompletionStatus.Complete -> {
        }
    }
}

@Composable
fun ProgressIndication(
    completionStatus: AssignmentCompletionStatus,
    completionPercentage: Float,
    progressColor: Color,
    progressText: String,
    completedText: String,
    commpletedColor: Color,
) {
    when (completionStatus) {
        AssignmentCompletionStatus.NotStarted -> {
            Text(
                text = stringResource(id = R.string.manager_detail_item_not_started),
                modifier = Modifier.padding(top = 8.dp),
                color = colorResource(id = R.color.caution_700),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
        AssignmentCompletionStatus.InProgress,
        AssignmentCompletionStatus.InProgressPendingApproval -> {
            // completionPercentage is on a 0 to 100 scale, so 45f becomes 0.45, while 130f clamps
            // to 1 and -5f to 0.
            LinearProgressIndicatorView(
                progress = (completionPercentage / 100).coerceIn(0f, 1f),
                progressText = progressText,
                progressBarColor = progressColor
            )
        }
        // A completion still waiting on step approval shows the same completed text and colour as
        // Complete.
        AssignmentCompletionStatus.CompleteNeedingStepApproval,
        AssignmentCompletionStatus.Complete -> {
            Text(
                text = completedText,
                modifier = Modifier.padding(top = 8.dp),
                color = commpletedColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

fun isAssignmentMenuExpanded(
    expandedCourse: TeamCourseAssignee?,
    teamCourseAssignee: TeamCourseAssignee
): Boolean {
    // A null expandedCourse makes the left side null, so no assignee counts as expanded unless its
    // own id is null as well.
    return expandedCourse?.courseAssignment?.assignedCourseId ==
        teamCourseAssignee.courseAssignment.assignedCourseId
}

fun TeamCourseAssignee.offerActionsForAssignment(
    courseAssignment: CourseAssignment,
    currentUserIsManager: Boolean,
    currentUserId: String,
    isManagerActionReasonEnabled: Boolean
): Boolean {
    // Only a manager looking at someone else's assignment gets actions; a manager's own assignment
    // returns false. The assignee check reads this receiver's courseAssignment, while the
    // completion checks use the parameter.
    return if (currentUserIsManager && currentUserId != this.courseAssignment.assigneeId) {
        when (isManagerActionReasonEnabled) {
            // With action reasons enabled, a pending approval does not block actions; only
            // completion does.
            true -> {
                !CourseAssignmentUtils.isAssignmentCompleted(courseAssignment)
            }
            // Without reasons, either a pending approval or completion hides the actions.
            false -> {
                !(
                    CourseAssignmentUtils.hasPendingApprovalForCourse(courseAssignment) ||
                        CourseAssignmentUtils.isAssignmentCompleted(courseAssignment)
                    )
            }
        }
    } else {
        false
    }
}
