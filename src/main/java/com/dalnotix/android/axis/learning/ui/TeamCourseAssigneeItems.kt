/*
 * Adds one lazy-list item for each team course assignee, drawing each one with
 * TeamCourseAssigneeItemContent. Every flag and callback is passed on unchanged to each row. The
 * State itself is passed down rather than its list, so each row reads the list at its own index.
 */
package com.dalnotix.android.axis.learning.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption

internal fun LazyListScope.teamCourseAssigneeItems(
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
    // A null list gives zero items. For a list of 3, indices 0, 1 and 2 are emitted, and each row
    // reads its own entry by index from the State.
    items(teamCourseAssignees.value?.size ?: 0) { index ->
        TeamCourseAssigneeItemContent(
                index = index,
                teamCourseAssignees = teamCourseAssignees,
                currentUserIsManager = currentUserIsManager,
                currentUserId = currentUserId,
                isManagerActionReasonEnabled = isManagerActionReasonEnabled,
                isRemoteSignOffEnabled = isRemoteSignOffEnabled,
                expandedCourse = expandedCourse,
                isPhone = isPhone,
                shouldShowMarkComplete = shouldShowMarkComplete,
                enabled = enabled,
                onClickMore = onClickMore,
                onMoreMenuClicked = onMoreMenuClicked,
                onMoreMenuOptionClick = onMoreMenuOptionClick,
                onClick = onClick,
        )
    }
}
