/*
 * Tells ListAdapter how to diff notice rows: two items are the same row when their notice ids
 * match, and that row is rebound only when the items are not equal.
 */
package com.dalnotix.android.axis.alerts.ui

import androidx.recyclerview.widget.DiffUtil

import com.dalnotix.android.axis.alerts.NoticeUpdateItem

class NoticeHighlightDiffCallback : DiffUtil.ItemCallback<NoticeUpdateItem>() {
    override fun areItemsTheSame(oldItem: NoticeUpdateItem, newItem: NoticeUpdateItem): Boolean {
        return oldItem.notice.noticeId == newItem.notice.noticeId
    }

    override fun areContentsTheSame(oldItem: NoticeUpdateItem, newItem: NoticeUpdateItem): Boolean {
        return oldItem == newItem
    }
}
