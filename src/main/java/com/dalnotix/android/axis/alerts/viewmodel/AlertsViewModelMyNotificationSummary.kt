/*
 * Builds the self-feed summary. It copies the type, unread count and highlights into a
 * NotificationData whose list holds the pending updates followed by the completed ones, each
 * wrapped as a stream item, and getSummary reduces that. Example: two pending and three completed
 * updates give a five-item list, pending first.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.alerts.NotificationData
import com.dalnotix.android.axis.alerts.NotificationSummary
import com.dalnotix.android.axis.alerts.SegmentedNotificationData
import com.dalnotix.android.axis.alerts.UpdateScreenItem
import com.dalnotix.android.axis.alerts.getSummary

/** Constructs the summary for the user's own notifications */
private object AlertsViewModelMyNotificationSummary : (SegmentedNotificationData) -> NotificationSummary {
    override fun invoke(data: SegmentedNotificationData): NotificationSummary {
      return data
          .run {
            NotificationData(
                notificationType,
                unreadCount,
                (pendingNotificationList + completedNotificationList)
                    .map { state -> UpdateScreenItem.StreamUpdate(state) },
                unreadHighlights.map { state -> UpdateScreenItem.StreamUpdate(state) }
            )
          }
          .getSummary()
    }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val myNotificationSummaryMapper: (SegmentedNotificationData) -> NotificationSummary = AlertsViewModelMyNotificationSummary
