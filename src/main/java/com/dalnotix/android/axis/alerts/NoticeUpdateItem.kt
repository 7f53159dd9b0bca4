package com.dalnotix.android.axis.alerts

import android.view.View
import com.dalnotix.api.Notice

/**
 * Computed wrapper for Notice update.
 * computes the read status of the Notice item
 */
data class NoticeUpdateItem(
    val notice: Notice
) : UpdateItem {
    /**
     * Any non-null lastReadAt counts as read; INVISIBLE hides the marker but keeps its layout
     * space, unlike GONE.
     */
    override fun readStateVisibility(): Int {
        return if (notice.lastReadAt != null) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    override val itemId: String get() = notice.noticeId

    override val timeStamp: Long get() = notice.updatedAt
}
