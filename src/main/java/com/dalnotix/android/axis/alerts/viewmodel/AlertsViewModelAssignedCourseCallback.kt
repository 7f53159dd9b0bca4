/*
 * Finishes a self-alert click once the assigned course has been fetched. On success it records the
 * alert as read under SELF if it was unread. It then emits ASSIGNED_COURSE carrying the
 * assignment, or MY_COURSES with a null payload when none came back. Loading turns LOADED after
 * that event; an error only sets the error state and emits no navigation.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.ActivityNavigationDestination
import com.dalnotix.android.axis.alerts.ActivitySelected
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment

internal class AlertsViewModelAssignedCourseCallback(
    private val read: Boolean,
    private val viewModel: AlertsViewModel,
    private val notificationId: String
) : ResultCallback<CourseAssignment?> {
    override fun onError(message: String) {
        viewModel.itemRequestNetworkState.value = NetworkState.error(message)
    }

    override fun onSuccess(result: CourseAssignment?) {
        if (!read) {
            viewModel.repository.storeReadId(NotificationType.SELF, notificationId)
        }
        val navStack = if (result == null) ActivityNavigationDestination.MY_COURSES else ActivityNavigationDestination.ASSIGNED_COURSE

        viewModel.activitySelectionEvent.value = OneShotValue(
            ActivitySelected(
                navStack,
                result
            )
        )
        viewModel.itemRequestNetworkState.value = NetworkState.LOADED
    }
}
