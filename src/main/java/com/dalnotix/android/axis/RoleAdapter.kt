/*
 * Shows every Role as a checkable row and reports taps through RoleSelectionInterface. A tap does
 * not change the selection by itself: the handler receives the tapped role, and the caller must
 * then call setSelected. That call rebuilds the whole list, so ListAdapter can diff it and rebind
 * the rows whose state changed.
 */
package com.dalnotix.android.axis

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RoleSelectionItemBinding
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.axis.learning.utils.RoleWithState
import com.dalnotix.android.utils.ScreenLayoutUtils

class RoleAdapter constructor(private val selectionHandler: RoleSelectionInterface) :
    ListAdapter<RoleWithState, RoleAdapter.RoleViewHolder>(RoleDiffCallback()) {

    fun setSelected(newSelection: String) {
        // Builds one RoleWithState per Role constant, in declaration order, keyed by its role
        // string. If two constants shared a role string, associate would keep only the last of
        // them.
        val newList = Role.values().associate {
            it.role to RoleWithState(it, newSelection)
        }.values.toList()
        submitList(newList)
    }

    override fun onBindViewHolder(holder: RoleViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.roleTitle.text = holder.binding.root.resources.getString(item.role.title)
        // The listener captures the item bound at this moment, so a recycled row always reports
        // the role it was most recently bound to.
        holder.binding.root.setOnClickListener {
            selectionHandler.onRoleSelected(item.role)
        }

        holder.binding.selectedItem.isChecked = item.isSelected
        if (item.isSelected) {
            holder.binding.layout.setBackgroundColor(
                ResourcesCompat.getColor(
                    holder.binding.root.resources,
                    R.color.action_50,
                    null
                )
            )
            // The title is bolded only on tablet layouts. The unselected branch always resets it
            // to normal, so a recycled row does not keep a bold title.
            if (ScreenLayoutUtils.isTabletLayout(holder.binding.root.context)) {
                holder.binding.roleTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        } else {
            holder.binding.layout.setBackgroundColor(
                ResourcesCompat.getColor(
                    holder.binding.root.resources,
                    R.color.white,
                    null
                )
            )
            holder.binding.roleTitle.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleViewHolder {
        return RoleViewHolder(
            RoleSelectionItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    interface RoleSelectionInterface {
        fun onRoleSelected(role: Role)
    }

    class RoleViewHolder(
        val binding: RoleSelectionItemBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
