/*
 * Pairs an update or coaching step with whether it was seen, and hides the unseen marker once it
 * is seen while keeping its layout space.
 */
package com.dalnotix.android.axis.alerts

import android.view.View
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData

data class ApprovalsSeenStateData(
    val update: Update? = null,
    val seenState: Boolean,
    val ugcData: CoachingApprovalsStepsData? = null
) : UpdateWithStateItem {
    override fun seenStateVisibility(): Int =
        if (seenState) View.INVISIBLE else View.VISIBLE
}
