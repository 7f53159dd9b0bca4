/*
 * Tells DiffUtil that notices with the same noticeId are the same row, and that a row is rebound
 * only when the two Notice objects are not equal.
 */
package com.dalnotix.android.axis.notices

import androidx.recyclerview.widget.DiffUtil
import com.dalnotix.api.Notice

class NoticesDiffCallBack : DiffUtil.ItemCallback<Notice>() {

    override fun areItemsTheSame(
        oldItem: Notice,
        newItem: Notice
    ): Boolean {
        return oldItem.noticeId == newItem.noticeId
    }

    override fun areContentsTheSame(
        oldItem: Notice,
        newItem: Notice
    ): Boolean {
        return oldItem == newItem
    }

}
