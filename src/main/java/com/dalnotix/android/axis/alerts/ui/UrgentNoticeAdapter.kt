/*
 * Shows NoticeUpdateItem rows in a RecyclerView, with ListAdapter using
 * NoticeHighlightDiffCallback to work out changes whenever a new list is submitted.
 * onCreateViewHolder inflates one data-bound row per holder through ActivityViewHolder.from.
 * onBindViewHolder then gives that holder the item at its position along with the shared click
 * listener.
 */
package com.dalnotix.android.axis.alerts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.UrgentNoticeListItemBinding
import com.dalnotix.android.axis.alerts.NoticeUpdateItem

/**
 * A RecyclerView adapter for urgent notices.
 */
class UrgentNoticeAdapter(val clickListener: NoticeClickListener) :
    ListAdapter<NoticeUpdateItem, UrgentNoticeAdapter.ActivityViewHolder>(NoticeHighlightDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return ActivityViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(getItem(position)!!, clickListener)
    }

    class ActivityViewHolder private constructor(val itemBinding: UrgentNoticeListItemBinding) : RecyclerView.ViewHolder(
        itemBinding.root) {

        fun bind(item: NoticeUpdateItem, clickListener: NoticeClickListener) {
            itemBinding.setItem(item)
            itemBinding.setListener(clickListener)
            // Applies the bindings now instead of on the next frame, so a recycled row shows this
            // item's data before it is measured, not the previous item's.
            itemBinding.executePendingBindings()
        }

        companion object {
            fun from(parent: ViewGroup): ActivityViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // Passes false because RecyclerView attaches the row to the parent itself.
                val itemBinding = UrgentNoticeListItemBinding.inflate(layoutInflater, parent, false)
                return ActivityViewHolder(itemBinding)
            }
        }
    }

}
