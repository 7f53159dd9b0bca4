/*
 * Shows a list of NoticeUpdateItem values in a RecyclerView, with ListAdapter diffing each
 * submitted list on a background thread through NoticeHighlightDiffCallback. Each row is a
 * data-binding layout that gets its item and the shared click listener when it is bound.
 */
package com.dalnotix.android.axis.alerts.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.dalnotix.android.axis.alerts.NoticeUpdateItem

import app.databinding.UpdateNoticeListItemBinding

class NoticeHighlightAdapter(val clickListener: NoticeClickListener) : ListAdapter<NoticeUpdateItem, NoticeHighlightAdapter.ActivityViewHolder>(NoticeHighlightDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return ActivityViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(getItem(position)!!, clickListener)
    }

    class ActivityViewHolder private constructor(val itemBinding: UpdateNoticeListItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(item: NoticeUpdateItem, clickListener: NoticeClickListener) {
            itemBinding.setNoticeItem(item)
            itemBinding.setClickListener(clickListener)
            // Flushes the bindings now, so the row shows the new item before it is measured rather
            // than on the next frame.
            itemBinding.executePendingBindings()
        }

        companion object {
            fun from(parent: ViewGroup): ActivityViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView adds the row to the parent itself.
                val binding = UpdateNoticeListItemBinding.inflate(inflater, parent, false)
                return ActivityViewHolder(binding)
            }
        }
    }
}
