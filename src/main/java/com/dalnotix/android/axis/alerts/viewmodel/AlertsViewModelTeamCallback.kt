/*
 * Finishes a team-alert click once the team has been fetched with its role. On success it records
 * the alert as read under TEAM if it was unread and sets loading to LOADED. It then emits the team
 * through the show-team event or, when no team came back, a TEAM_COURSES navigation carrying the
 * active filter state's type. An error sets only the error state.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.ActivityNavigationDestination
import com.dalnotix.android.axis.alerts.ActivitySelected
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.learning.TeamManagerFilterState
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.Team

internal class AlertsViewModelTeamCallback(
    private val read: Boolean,
    private val viewModel: AlertsViewModel,
    private val notificationId: String
) : ResultCallback<Team?>
{
    override fun onError(message: String) {
        viewModel.itemRequestNetworkState.value = NetworkState.error(message)
    }

    override fun onSuccess(result: Team?) {
        if (!read) {
            viewModel.repository.storeReadId(NotificationType.TEAM, notificationId)
        }
        viewModel.itemRequestNetworkState.value = NetworkState.LOADED
        if (result == null) {
            viewModel.activitySelectionEvent.value = OneShotValue(
                ActivitySelected(
                    ActivityNavigationDestination.TEAM_COURSES,
                    TeamManagerFilterState.Active().type
                )
            )
        } else {
            viewModel._showTeamEvent.value = OneShotValue(result)
        }
    }
}
