/*
 * Groups the three kinds of home screen alert, each wrapping its own item type. This lets a when
 * over HomeAlert cover every case.
 */
package com.dalnotix.android.home

import com.dalnotix.android.axis.alerts.NoticeUpdateItem
import com.dalnotix.android.axis.alerts.UpdateWithSeenState
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData

sealed class HomeAlert {
    data class Update(val item: UpdateWithSeenState) : HomeAlert()

    data class Notice(val item: NoticeUpdateItem) : HomeAlert()

    data class CoachingApproval(val item: CoachingApprovalsStepsData) : HomeAlert()
}
