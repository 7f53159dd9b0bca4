/*
 * Wraps the two kinds of item on the updates screen: a stream update with its seen state, or a
 * coaching approval, each tagged with a distinct viewItemType constant.
 */
package com.dalnotix.android.axis.alerts

import android.content.res.Resources
import android.text.Spanned
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData

sealed class UpdateScreenItem(
) {
    class StreamUpdate(val update: UpdateWithSeenState) : UpdateScreenItem() {
        companion object {
            const val viewItemType = 1
        }

        fun getHighlight(
            type: NotificationType,
            viewModel: AlertsViewModel,
            resources : Resources
        ): Spanned {
           // Delegates to the wrapped Update; the seen flag plays no part in the highlight or the
           // relative time.
           return update.update.getHighlight(type, viewModel, resources)
        }

        fun getRelativeTime(): String {
            return update.update.relativeTime
        }
    }

    data class CoachingApproval(val coachingApproval: CoachingApprovalsStepsData) : UpdateScreenItem() {
        companion object {
            const val viewItemType = 2
        }

    }
}
