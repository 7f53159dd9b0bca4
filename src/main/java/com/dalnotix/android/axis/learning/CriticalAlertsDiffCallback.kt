/*
 * Tells ListAdapter which alert items match and whether a matched item changed; contents are
 * compared with equals.
 */
package com.dalnotix.android.axis.learning

import androidx.recyclerview.widget.DiffUtil
import com.dalnotix.android.axis.alerts.ApprovalsSeenStateData

class CriticalAlertsDiffCallback : DiffUtil.ItemCallback<ApprovalsSeenStateData>() {

    override fun areItemsTheSame(
        oldItem: ApprovalsSeenStateData,
        newItem: ApprovalsSeenStateData
    ): Boolean {
        // && binds before ||, so two items that both lack update already match through null ==
        // null.
        return oldItem.update?.id == newItem.update?.id || oldItem.ugcData?.userId == newItem.ugcData?.userId && oldItem.ugcData == newItem.ugcData
    }

    override fun areContentsTheSame(
        oldItem: ApprovalsSeenStateData,
        newItem: ApprovalsSeenStateData
    ): Boolean {
        return oldItem == newItem
    }

}
