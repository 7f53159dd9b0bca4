/*
 * Renders one notice row in a RecyclerView: a section header, title, date, badge, section divider
 * and thumbnail. bind receives the neighbouring notices so that the header and divider can mark
 * where the read/unread and priority groups change. It sets the visibility of the header, badge
 * and divider on every call because holders are reused. Thumbnails come through
 * NoticesAdapter.NoticeFlowInterface. When no thumbnail id is known, a one-shot LibraryObserver is
 * registered with LibraryManager, and it calls updateNoticeThumbnail after a library update only
 * if boundNotice still equals its own notice.
 */
package com.dalnotix.android.axis.notices

import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.NoticeListItemBinding
import com.dalnotix.android.axis.R
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.api.Notice

class NoticesViewHolder private constructor(var binding: NoticeListItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    private val TAG = NoticesViewHolder::class.java.simpleName

    /**
     * Holds the notice most recently passed to bind. LibraryObserver compares its notice against
     * this value with == so that a late library update does not draw a thumbnail on a holder now
     * used for another notice.
     */
    private var boundNotice: Notice? = null

    /**
     * Read state wins over priority: a read urgent notice gets the read header, and only unread
     * notices are split into urgent and new.
     */
    private fun getPriorityHeader(notice: Notice): String {
        return if (notice.lastReadAt != null) {
            binding.root.context.resources.getString(R.string.read)
        } else if (notice.priority == "urgent") {
            binding.root.context.resources.getString(R.string.notice_title_urgent)
        } else {
            binding.root.context.resources.getString(R.string.notice_title_new)
        }
    }

    /**
     * Checks if the next Notice is the same or different from the current notice and displays
     * the divider accordingly. The divider is displayed if the current notice is unread and the
     * next is read, or if both are unread and their priorities differ.
     */
    private fun isNextNoticeHeader(notice: Notice, nextNotice: Notice?): Boolean {
        // If nextNotice is null, the first test fails and the second is true for an unread notice
        // whose priority is not null. The last unread row of the list therefore shows the divider.
        return if (notice.lastReadAt == null && nextNotice?.lastReadAt != null) {
            true
        } else {
            (notice.priority != nextNotice?.priority
                    && ( notice.lastReadAt == null && nextNotice?.lastReadAt == null))
        }
    }

    /**
     * Shows the unread badge or the urgent label according to the notice's badge state.
     */
    private fun setUpItemBadge(item: Notice) {
        val noticeBadgeState = item.getBadgeState()
        // Each of the four states sets both views, since a reused holder may still show the
        // previous row's badge or label.
        when (noticeBadgeState) {
            NoticeBadgeState.UNREAD_URGENT -> {
                binding.icCircle.visibility = View.VISIBLE
                binding.urgentLabel.visibility = View.INVISIBLE

                binding.icCircle.background = binding.root.context.getDrawable(R.drawable.circle_urgent_notices)
            }
            NoticeBadgeState.UNREAD -> {
                binding.icCircle.visibility = View.VISIBLE
                binding.urgentLabel.visibility = View.INVISIBLE

                binding.icCircle.background = binding.root.context.getDrawable(R.drawable.circle_notices)
            }
            NoticeBadgeState.READ_URGENT -> {
                binding.icCircle.visibility = View.INVISIBLE
                binding.urgentLabel.visibility = View.VISIBLE
            }
            NoticeBadgeState.READ ->  {
                binding.icCircle.visibility = View.INVISIBLE
                binding.urgentLabel.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Binds the notice to the layout, sets the click listener and loads the notice thumbnail.
     */
    fun bind(
        item: Notice,
        previousItem: Notice?,
        nextItem: Notice?,
        updateNoticeInterface: NoticesAdapter.NoticeFlowInterface,
        bitmapFetcher: BitmapLoader,
        libraryManager: LibraryManager
    ) {

        // The header is hidden when the previous row is in the same group: both read, or both
        // unread with equal priority. It is also hidden for an unread row that follows a read one.
        // Example: a previous unread urgent row and an unread row of another priority give a
        // visible header with the new title. A previous unread row followed by a read row shows
        // the read header.
        if (previousItem != null && (previousItem.lastReadAt != null || item.lastReadAt == null) &&
            (previousItem.priority == item.priority
                    || previousItem.lastReadAt != null || item.lastReadAt != null)
        ) {
            binding.noticeHeader.visibility = View.GONE
        } else {
            binding.noticeHeader.visibility = View.VISIBLE
            binding.noticeHeader.text = getPriorityHeader(item)
        }
        boundNotice = item
        binding.noticeListItemTitle.text = item.title
        binding.noticeItemDate.text = NoticesUtils().convertToFormattedDate(item.createdAt)

        setUpItemBadge(item)

        if (isNextNoticeHeader(item, nextItem)) {
            binding.noticeListSectionDivider.visibility = View.VISIBLE
        } else {
            binding.noticeListSectionDivider.visibility = View.GONE
        }
        // The listener is replaced on each bind, so a click reports the notice currently bound
        // rather than one from an earlier use of this holder.
        binding.noticeListItem.setOnClickListener {
            updateNoticeInterface.noticeClicked(item)
        }

        // A null id means no thumbnail is known for the notice yet. The placeholder is shown, and
        // a retry waits for the next library update.
        val noticeThumbnailId = updateNoticeInterface.getNoticeThumbId(item)
        if (noticeThumbnailId == null) {
            binding.thumbnailNotice
                .setImageDrawable(
                    binding.root.resources.getDrawable(R.drawable.ic_notices_no_image, null)
                )

            // the notice does not have a thumbnail associated, resort to looking into the bundle
            // library where the notice bundle may be installed and fetch the thumbnail
            libraryManager.addLibraryListener(
                LibraryObserver(
                    item,
                    updateNoticeInterface,
                    bitmapFetcher,
                    libraryManager
                )
            )

        } else {
            // Width and height both come from thumbnail_notice, so the requested bitmap is square.
            noticeThumbnailId?.let { thumbnailId ->
                updateNoticeInterface.getNoticeThumbBitmap(
                    thumbnailId,
                    binding.root.context.resources
                        .getDimensionPixelSize(R.dimen.thumbnail_notice),
                    binding.root.context.resources
                        .getDimensionPixelSize(R.dimen.thumbnail_notice),
                    object : BitmapLoader.BitmapCallback {
                        override fun onBitmap(b: Bitmap) {
                            // post queues setImageBitmap on the UI thread that owns the view, so
                            // the thread the callback runs on does not matter.
                            binding.thumbnailNotice.post {
                                binding.thumbnailNotice.setImageBitmap(b)
                            }
                        }
                        override fun onFailure() {
                            // Failure only logs; the image view keeps whatever it showed before.
                            Log.e(TAG, "requested Bitmap: $noticeThumbnailId failed to load")
                        }
                    }
                )
            }
        }
    }

    /**
     * Retrieves the badge state to display based on the notice's read state and priority.
     *
     * @return A [NoticeBadgeState] denoting what state the badge should display
     */
    fun Notice.getBadgeState(): NoticeBadgeState {
        // Order matters: the unread-and-urgent case is tested first, because the plain lastReadAt
        // == null branch would otherwise catch it.
        val badgeState = when {
            lastReadAt == null && priority == "urgent" -> {
                NoticeBadgeState.UNREAD_URGENT
            }
            lastReadAt == null -> {
                NoticeBadgeState.UNREAD
            }
            priority == "urgent" -> {
                NoticeBadgeState.READ_URGENT
            }
            else -> {
                NoticeBadgeState.READ
            }
        }

        return badgeState
    }

    // reloads the notice thumbnail, used after the library has been updated
    fun updateNoticeThumbnail(
        notice: Notice,
        updateNoticeInterface: NoticesAdapter.NoticeFlowInterface,
    ) {
        // Does the same lookup as bind, but a second miss only shows the placeholder and registers
        // no further LibraryObserver.
        val noticeThumbnailId = updateNoticeInterface.getNoticeThumbId(notice)
        if (noticeThumbnailId == null) {
            binding.thumbnailNotice
                .setImageDrawable(
                    binding.root.resources.getDrawable(R.drawable.ic_notices_no_image, null)
                )
        } else {
            noticeThumbnailId?.let { thumbnailId ->
                updateNoticeInterface.getNoticeThumbBitmap(
                    thumbnailId,
                    binding.root.context.resources
                        .getDimensionPixelSize(R.dimen.thumbnail_notice),
                    binding.root.context.resources
                        .getDimensionPixelSize(R.dimen.thumbnail_notice),
                    object : BitmapLoader.BitmapCallback {
                        override fun onBitmap(b: Bitmap) {
                            binding.thumbnailNotice.post {
                                binding.thumbnailNotice.setImageBitmap(b)
                            }
                        }
                        override fun onFailure() {
                            Log.e(TAG, "requested Bitmap: $noticeThumbnailId failed to load")
                        }
                    }
                )
            }
        }
    }

    // observer listening for updates to library, used to fetch thumbnails from bundle information
    inner class LibraryObserver(
        private val currentNotice: Notice,
        private val updateNoticeInterface: NoticesAdapter.NoticeFlowInterface,
        private val bitmapFetcher: BitmapLoader,
        private val libraryManager: LibraryManager,
    ) : LibraryManager.LibraryUpdateListener {

        /**
         * The observer is one-shot: it removes itself on failure just as on success, and the
         * placeholder stays.
         */
        override fun onLibraryUpdateFailed(e: LibraryManager.LibraryUpdateException) {
            libraryManager.removeLibraryListener(this)
        }

        override fun onLibraryUpdateFinished() {
            // Holders are recycled, so the thumbnail is reloaded only if this holder still shows
            // the notice the observer was created for.
            if (boundNotice == currentNotice) {
                updateNoticeThumbnail(
                    currentNotice,
                    updateNoticeInterface,
                )
            }
            libraryManager.removeLibraryListener(this)
        }
    }

    companion object {
        fun from(parent: ViewGroup): NoticesViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView attaches the item view itself.
            val binding = NoticeListItemBinding.inflate(layoutInflater, parent, false)
            return NoticesViewHolder(binding)
        }
    }
}
