/*
 * Tells ListAdapter which alert rows are the same item and whether their content changed, so only
 * changed rows rebind.
 */
package com.dalnotix.android.axis.alerts.ui

import androidx.recyclerview.widget.DiffUtil
import com.dalnotix.android.axis.alerts.UpdateScreenItem

class ActivityDiffCallback : DiffUtil.ItemCallback<UpdateScreenItem>() {
    override fun areContentsTheSame(
        oldItem: UpdateScreenItem,
        newItem: UpdateScreenItem
    ): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(
        oldItem: UpdateScreenItem,
        newItem: UpdateScreenItem
    ) = when {
        // Stream updates match by the nested update id, and approvals match by equal stepsData
        // lists. Rows of different kinds never match.
        oldItem is UpdateScreenItem.StreamUpdate && newItem is UpdateScreenItem.StreamUpdate -> {
            oldItem.update.update.id == newItem.update.update.id
        }
        oldItem is UpdateScreenItem.CoachingApproval && newItem is UpdateScreenItem.CoachingApproval -> {
            oldItem.coachingApproval.stepsData == newItem.coachingApproval.stepsData
        }
        else -> false
    }
}
