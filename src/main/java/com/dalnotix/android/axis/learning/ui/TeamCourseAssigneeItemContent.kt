/*
 * Renders one row of a team course list. It looks up the assignee by index in the shared State
 * list and works out which actions the current user may take on that assignment. It then hands the
 * assignee, those actions and all flags and callbacks to ManagerDetailAssigneeView unchanged.
 */
package com.dalnotix.android.axis.learning.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.utils.offerActionsForAssignment

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun TeamCourseAssigneeItemContent(
    index: Int,
    teamCourseAssignees: State<List<TeamCourseAssignee>?>,
    currentUserIsManager: Boolean,
    currentUserId: String,
    isManagerActionReasonEnabled: Boolean,
    isRemoteSignOffEnabled: Boolean,
    expandedCourse: TeamCourseAssignee?,
    isPhone: Boolean,
    shouldShowMarkComplete: Boolean,
    enabled: Boolean,
    onClickMore: (TeamCourseAssignee) -> Unit,
    onMoreMenuClicked: (TeamCourseAssignee) -> Unit,
    onMoreMenuOptionClick: (option: ManagerActionMoreOption, assignee: TeamCourseAssignee) -> Unit,
    onClick: (TeamCourseAssignee) -> Unit,
) {
    // Needs a non-null list and an index inside its bounds. A null list or out-of-range index
    // throws during composition. The list is read from State here, so a change to it recomposes
    // this row.
    val assignee = teamCourseAssignees.value!![index]
    // Offered actions are derived anew on each composition from the assignment, whether the user
    // is a manager, the user's id and the reason flag. Only the result reaches the view, not these
    // inputs.
    val offeredActions = assignee.offerActionsForAssignment(
        assignee.courseAssignment,
        currentUserIsManager,
        currentUserId,
        isManagerActionReasonEnabled,
    )
    ManagerDetailAssigneeView(
        assignee,
        isRemoteSignOffEnabled,
        expandedCourse,
        isPhone,
        offeredActions,
        shouldShowMarkComplete,
        enabled,
        onClickMore,
        onMoreMenuClicked,
        onMoreMenuOptionClick,
        onClick,
    )
}
