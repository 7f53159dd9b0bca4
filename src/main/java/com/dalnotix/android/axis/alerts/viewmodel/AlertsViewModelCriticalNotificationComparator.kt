/*
 * Orders critical updates by date ascending, earliest first; compareValues places null dates
 * before all others.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.alerts.UpdateWithSeenState

internal class AlertsViewModelCriticalNotificationComparator : Comparator<UpdateWithSeenState> {
    override fun compare(first: UpdateWithSeenState, second: UpdateWithSeenState): Int {
        return compareValues(first.update.date, second.update.date)
    }
}
