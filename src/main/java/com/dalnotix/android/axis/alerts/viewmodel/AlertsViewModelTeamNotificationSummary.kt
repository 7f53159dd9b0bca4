package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.alerts.NotificationData
import com.dalnotix.android.axis.alerts.NotificationSummary
import com.dalnotix.android.axis.alerts.getSummary

/** Constructs the summary for the user's team notifications */
private object AlertsViewModelTeamNotificationSummary : (NotificationData) -> NotificationSummary {
    override fun invoke(data: NotificationData): NotificationSummary{
        // Team data is already a NotificationData, so no flattening is needed before summarising.
        return data.getSummary()
    }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val teamNotificationSummaryMapper: (NotificationData) -> NotificationSummary = AlertsViewModelTeamNotificationSummary
