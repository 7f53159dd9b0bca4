/*
 * Feeds a list of notices into a RecyclerView. ListAdapter diffs each submitted list with
 * NoticesDiffCallBack, and onCreateViewHolder builds rows through NoticesViewHolder.from.
 * onBindViewHolder hands each notice, its neighbours and the shared collaborators to the holder's
 * bind. The NoticeFlowInterface, bitmap loader and library manager are passed unchanged to every
 * holder.
 */
package com.dalnotix.android.axis.notices

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.api.Notice

class NoticesAdapter(
    private val noticeFlowInterface: NoticeFlowInterface,
    private val bitmapFetcher: BitmapLoader,
    private val libraryManager: LibraryManager
) :
    ListAdapter<Notice, NoticesViewHolder>(NoticesDiffCallBack()) {

    interface NoticeFlowInterface {
        fun getNoticeThumbId(notice: Notice): String?
        fun getNoticeThumbBitmap(s9ImageId: String, widthPx: Int, heightPx: Int, onFetch: BitmapLoader.BitmapCallback)
        fun noticeClicked(notice: Notice)
    }

    override fun onBindViewHolder(holder: NoticesViewHolder, position: Int) {
        val notice = getItem(position)
        // Neighbours are null at the list ends, so the first item has no previous item and the
        // last has no next one; a one-item list gets null for both.
        val previousItem = if (position == 0) null else getItem(position - 1)
        val nextItem = if (position == itemCount - 1) null else getItem(position + 1)

        notice?.let { data ->
            (holder).bind(
                data,
                previousItem,
                nextItem,
                noticeFlowInterface,
                bitmapFetcher,
                libraryManager

            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticesViewHolder {
        return NoticesViewHolder.from(parent)
    }
}
