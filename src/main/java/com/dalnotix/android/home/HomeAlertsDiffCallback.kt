/*
 * Diff rules for HomeAlerts: identity uses full data-class equality.
 */
package com.dalnotix.android.home

import androidx.recyclerview.widget.DiffUtil

class HomeAlertsDiffCallback: DiffUtil.ItemCallback<HomeAlerts>() {
    override fun areItemsTheSame(oldItem: HomeAlerts, newItem: HomeAlerts): Boolean {
        return oldItem == newItem
    }

    /**
     * Contents match when the update ids and notice itemIds are equal. Two nulls count as equal.
     */
    override fun areContentsTheSame(oldItem: HomeAlerts, newItem: HomeAlerts): Boolean {
        return oldItem.updatesItems?.update?.id == newItem.updatesItems?.update?.id
                && oldItem.noticesItems?.itemId == newItem.noticesItems?.itemId
    }
}
