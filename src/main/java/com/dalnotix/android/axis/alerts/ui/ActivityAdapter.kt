/*
 * Shows alert screen items in a RecyclerView as two kinds of row on the same list item layout:
 * stream updates and coaching approvals. getItemViewType maps each item to 1 or 2,
 * onCreateViewHolder builds the matching holder from that number, and onBindViewHolder casts the
 * item by holder class, so the three must stay in step. Each row puts a time in primaryText and a
 * message in secondaryText, and a tap sends the item with the adapter's type to the click
 * listener.
 */
package com.dalnotix.android.axis.alerts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.UpdateScreenItem
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import app.databinding.ListItemBinding

class ActivityAdapter(
    val clickListener: UpdateScreenItemClickListener,
    val type: NotificationType,
    val viewModel: AlertsViewModel
) : ListAdapter<UpdateScreenItem, RecyclerView.ViewHolder>(ActivityDiffCallback()) {
    class ActivityViewHolder private constructor(val itemBinding: ListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * The highlight text comes from the item itself, given the adapter's type, the view model
         * and the resources, and the time shown is the item's relative time.
         */
        fun bind(
            item: UpdateScreenItem.StreamUpdate,
            type: NotificationType,
            clickListener: UpdateScreenItemClickListener,
            viewModel: AlertsViewModel
        ) {
            val context = itemBinding.root.context
            with(itemBinding) {
                secondaryText.text = item.getHighlight(type, viewModel, context.resources)
                primaryText.text = item.getRelativeTime()
                root.setOnClickListener {
                    clickListener.clickListener(item, type)
                }
            }
        }

        companion object {
            fun from(parent: ViewGroup): ActivityViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView adds the row itself.
                val binding = ListItemBinding.inflate(layoutInflater, parent, false)
                return ActivityViewHolder(binding)
            }
        }
    }

    class ApprovalViewHolder private constructor(val itemBinding: ListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(
            item: UpdateScreenItem.CoachingApproval,
            type: NotificationType,
            clickListener: UpdateScreenItemClickListener
        ) {
            val context = itemBinding.root.context
            with(itemBinding) {
                // More than one step uses the plural message, so 2 steps read as multiple while 1
                // or 0 steps use the single-step text.
                secondaryText.text = if (item.coachingApproval.stepsData.size > 1) {
                    context.getString(
                        R.string.ugc_approvals_multiple_steps_message,
                        item.coachingApproval.learnerName
                    )
                } else {
                    context.getString(
                        R.string.ugc_approvals_step_message,
                        item.coachingApproval.learnerName
                    )
                }
                // Takes the first step that has a lastUpdatedTime, as epoch milliseconds; if no
                // step has one, null is passed to the formatter.
                primaryText.text = CourseDetailsUtils().getFormattedTimeFromLong(
                    item.coachingApproval.stepsData
                        .filter { it.lastUpdatedTime != null }
                        .firstOrNull()?.lastUpdatedTime?.toDate()?.time
                )
                root.setOnClickListener {
                    clickListener.clickListener(item, type)
                }
            }
        }

        companion object {
            fun from(parent: ViewGroup): ApprovalViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = ListItemBinding.inflate(layoutInflater, parent, false)
                return ApprovalViewHolder(binding)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else, so these two subclasses cover every UpdateScreenItem; the numbers
        // must match onCreateViewHolder.
        return when (currentList[position]) {
            is UpdateScreenItem.StreamUpdate -> 1
            is UpdateScreenItem.CoachingApproval -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast holds because the holder's class came from this position's view type.
        when (holder) {
            is ActivityViewHolder -> (getItem(position) as UpdateScreenItem.StreamUpdate).let {
                holder.bind(it, type, clickListener, viewModel)
            }
            is ApprovalViewHolder -> (getItem(position) as UpdateScreenItem.CoachingApproval).let {
                holder.bind(it, type, clickListener)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any type other than 1 gets an approval holder.
            1 -> ActivityViewHolder.from(parent)
            else -> ApprovalViewHolder.from(parent)
        }
    }

    /**
     * Called on list update of the activity
     */
    fun submitAlertList(list: List<UpdateScreenItem?>?) {
        // ListAdapter diffs the new list against the current one with ActivityDiffCallback off the
        // main thread, and a null list clears the rows.
        submitList(list)
    }
}
