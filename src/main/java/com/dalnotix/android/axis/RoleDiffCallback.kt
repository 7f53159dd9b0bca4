/*
 * Lets DiffUtil compare RoleWithState entries: the same item by role, the same content by equals.
 */
package com.dalnotix.android.axis

import androidx.recyclerview.widget.DiffUtil
import com.dalnotix.android.axis.learning.utils.RoleWithState

class RoleDiffCallback :    DiffUtil.ItemCallback<RoleWithState>() {
    override fun areContentsTheSame(oldItem: RoleWithState, newItem: RoleWithState): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: RoleWithState, newItem: RoleWithState): Boolean {
        // The same role means the same row, even when its state changed.
        return oldItem.role == newItem.role
    }
}
