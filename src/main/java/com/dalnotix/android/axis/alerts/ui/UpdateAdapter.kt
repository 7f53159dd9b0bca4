/*
 * Renders update items in a RecyclerView and picks one of two row holders by item subtype.
 * getItemViewType maps each item to its subtype's viewItemType, and onCreateViewHolder turns that
 * number back into a holder. onBindViewHolder then casts the item to match the holder, so these
 * three methods must stay in step. Both holders inflate the same row layout and fill its two text
 * fields. Each row click passes the item and the adapter's type to the shared click listener, and
 * ListAdapter uses UpdateDiffCallback to diff rows.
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

import app.databinding.UpdateListItemBinding

class UpdateAdapter(
    val clickListener: UpdateScreenItemClickListener,
    val type: NotificationType,
    val viewModel: AlertsViewModel
) : ListAdapter<UpdateScreenItem, RecyclerView.ViewHolder>(UpdateDiffCallback()) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ActivityViewHolder -> {
                // The cast holds only because onCreateViewHolder builds an ActivityViewHolder for
                // the stream-update view type; a mismatched pairing would throw ClassCastException
                // here.
                val updateItem = getItem(position) as UpdateScreenItem.StreamUpdate
                holder.bind(updateItem, type, clickListener, viewModel)
            }
            is ApprovalViewHolder -> {
                val updateItem = getItem(position) as UpdateScreenItem.CoachingApproval
                holder.bind(updateItem, type, clickListener)
            }
        }
    }

    /**
     * The when has no else branch, so it compiles only while these are the only subtypes; a new
     * subtype needs a branch here and in the create and bind methods.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is UpdateScreenItem.StreamUpdate -> UpdateScreenItem.StreamUpdate.viewItemType
        is UpdateScreenItem.CoachingApproval -> UpdateScreenItem.CoachingApproval.viewItemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any view type other than the approval one, including the stream-update type, falls
            // through to ActivityViewHolder.
            UpdateScreenItem.CoachingApproval.viewItemType -> ApprovalViewHolder.from(parent)
            else -> ActivityViewHolder.from(parent)
        }
    }

    class ActivityViewHolder private constructor(val itemBinding: UpdateListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(
            item: UpdateScreenItem.StreamUpdate,
            type: NotificationType,
            clickListener: UpdateScreenItemClickListener,
            viewModel: AlertsViewModel
        ) {
            val context = itemBinding.root.context
            with(itemBinding) {
                // The item builds its own highlight text from the adapter's type, the view model
                // and the row context's resources.
                secondaryText.text = item.getHighlight(type, viewModel, context.resources)
                primaryText.text = item.getRelativeTime()
                root.setOnClickListener { clickListener.onClick(item, type) }
            }
        }

        companion object {
            fun from(parent: ViewGroup): ActivityViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = UpdateListItemBinding.inflate(layoutInflater, parent, false)
                return ActivityViewHolder(binding)
            }
        }
    }

    class ApprovalViewHolder private constructor(val itemBinding: UpdateListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(
            item: UpdateScreenItem.CoachingApproval,
            type: NotificationType,
            clickListener: UpdateScreenItemClickListener
        ) {
            val context = itemBinding.root.context
            val coachingApproval = item.coachingApproval
            with(itemBinding) {
                // Zero or one step counts as single, so an empty stepsData still picks the
                // single-step message.
                val hasMultipleStepsInCourse = coachingApproval.stepsData.size > 1

                secondaryText.text = if (hasMultipleStepsInCourse) {
                    context.getString(
                        R.string.ugc_approvals_multiple_steps_message,
                        coachingApproval.learnerName
                    )
                } else {
                    context.getString(
                        R.string.ugc_approvals_step_message,
                        coachingApproval.learnerName
                    )
                }

                // This takes the last step in list order whose lastUpdatedTime is set, not the
                // largest time: for steps with times A, null, B the row uses B. With no such step,
                // or no steps, null is passed to the formatter.
                primaryText.text =
                    CourseDetailsUtils().getFormattedTimeFromLong(
                        coachingApproval.stepsData.filter { step ->
                            step.lastUpdatedTime != null
                        }.lastOrNull()?.lastUpdatedTime?.toDate()?.time
                    )

                root.setOnClickListener {
                    clickListener.onClick(item, type)
                }
            }
        }

        companion object {
            fun from(parent: ViewGroup): ApprovalViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = UpdateListItemBinding.inflate(layoutInflater, parent, false)
                return ApprovalViewHolder(binding)
            }
        }
    }
}
