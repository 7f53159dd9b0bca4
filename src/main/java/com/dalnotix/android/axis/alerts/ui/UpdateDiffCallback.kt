/*
 * Tells ListAdapter how to match update rows between list versions: stream updates by their nested
 * update id, approvals by their whole step list, and never across subtypes.
 */
package com.dalnotix.android.axis.alerts.ui

import androidx.recyclerview.widget.DiffUtil

import com.dalnotix.android.axis.alerts.UpdateScreenItem

class UpdateDiffCallback : DiffUtil.ItemCallback<UpdateScreenItem>() {
    override fun areItemsTheSame(oldItem: UpdateScreenItem, newItem: UpdateScreenItem): Boolean {
        return when {
            oldItem is UpdateScreenItem.StreamUpdate && newItem is UpdateScreenItem.StreamUpdate -> oldItem.update.update.id == newItem.update.update.id
            oldItem is UpdateScreenItem.CoachingApproval && newItem is UpdateScreenItem.CoachingApproval -> oldItem.coachingApproval.stepsData == newItem.coachingApproval.stepsData
            else -> false
        }
    }

    /**
     * Contents compare with equals, so a matched row is rebound only when some field differs.
     */
    override fun areContentsTheSame(oldItem: UpdateScreenItem, newItem: UpdateScreenItem): Boolean {
        return oldItem == newItem
    }
}
