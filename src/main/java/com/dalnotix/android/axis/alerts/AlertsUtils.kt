/*
 * Turns network states, unread counts and segmented notification data into what the alerts screens
 * show. Stream entries are wrapped as StreamUpdate and coaching steps as CoachingApproval, giving
 * a pending view, a completed view or a combined summary that getSummary reduces to counts.
 */
package com.dalnotix.android.axis.alerts

import android.content.res.Resources
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils

// Loaded only when every source is loaded; otherwise loading while any source still loads, else an error.
fun combineAlertData(alerts: List<NetworkState>): NetworkState {
    // An empty list counts as loaded, because all() is true when there are no elements.
    val areAllLoaded = alerts.all { it == NetworkState.LOADED }
    if (areAllLoaded) return NetworkState.LOADED

    val anyLoading = alerts.any { it == NetworkState.LOADING }
    if (anyLoading) return NetworkState.LOADING

    return NetworkState.error("Error loading alerts")
}

/**
 * Unread totals show only when the feature is Enabled, so a null or other state gives 0; otherwise
 * 3 of mine plus 2 of the team gives 5.
 */
fun combineReadCount(
    featureEnabled: NotificationsFeature?,
    myUnReadNotifications: Int,
    teamUnReadNotifications: Int
): Int = if (featureEnabled is NotificationsFeature.Enabled) {
    myUnReadNotifications + teamUnReadNotifications
} else {
    0
}

fun List<CoachingApprovalsStepsData>.getAlertMessage(
    resource: Resources,
    count: Int
): String =
    if (count == 1) {
        resource.getString(
            R.string.ugcNotificationsMessage,
            this[0].learnerName,
            CourseDetailsUtils().getFormattedTimeFromLong(this[0].stepsData.mapNotNull { it.lastUpdatedTime }.last().toDate().time)
        )
    } else {
        resource.getString(R.string.ugcNotificationsMultipleMessage, count)
    }

fun SegmentedNotificationData.getCompletedData(): NotificationData = NotificationData(
    notificationType = notificationType,
    unreadCount = unreadCount,
    notificationList = this.completedNotificationList.map { UpdateScreenItem.StreamUpdate(it) },
    unreadHighlights = unreadHighlights.map { UpdateScreenItem.StreamUpdate(it) }
)

fun SegmentedNotificationData.getPendingData(
    coachingSteps: List<CoachingApprovalsStepsData>?
): NotificationData {
    val pendingNotifications = pendingNotificationList.map { UpdateScreenItem.StreamUpdate(it) }
    val coachingStepsNotifications = coachingSteps?.map { UpdateScreenItem.CoachingApproval(it) }
        ?: emptyList()

    return NotificationData(
        notificationType = notificationType,
        unreadCount = unreadCount,
        notificationList = pendingNotifications + coachingStepsNotifications,
        unreadHighlights = unreadHighlights.map { UpdateScreenItem.StreamUpdate(it) } + coachingStepsNotifications
    )
}

fun NotificationData.getSummary() = NotificationSummary(
    notificationType,
    unreadCount,
    notificationList.size,
    unreadHighlights
)

fun SegmentedNotificationData.getSummaryData(
    coachingSteps: List<CoachingApprovalsStepsData>?
): NotificationData {
    val pendingNotifications = pendingNotificationList.map { UpdateScreenItem.StreamUpdate(it) }
    val coachingStepsNotifications = coachingSteps?.map { UpdateScreenItem.CoachingApproval(it) }
        ?: emptyList()
    val completedNotifications = completedNotificationList.map { UpdateScreenItem.StreamUpdate(it) }

    return NotificationData(
        notificationType = notificationType,
        unreadCount = unreadCount,
        notificationList = pendingNotifications + coachingStepsNotifications + completedNotifications,
        // The summary shows at most two highlights.
        unreadHighlights = (unreadHighlights.map { UpdateScreenItem.StreamUpdate(it) } + coachingStepsNotifications)
            .take(2)
    )
}
