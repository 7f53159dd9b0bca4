package com.dalnotix.android.axis.notices.repository

import android.util.DisplayMetrics
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.content.ContentException
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryException
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.api.Notice
import toc.ChapterData

class LibraryContentRepository(
    private val library: Library,
    private val libraryManager: LibraryManager,
    private val bitmapFetcher: BitmapLoader
) : DalnotixRepository {
    /**
     * A null or empty exhibitId falls back to the first chapter.
     */
    fun getExhibit(toc: ChapterData, notice: Notice) =
        if (notice.exhibitId.isNullOrEmpty()) toc.firstItem else toc.getItemById(
            notice.exhibitId
        )

    /**
     * Order matters: with no local bundle the result is FETCH_DATA; otherwise the version checks
     * run. Those checks call bundleVersion!!, which throws if the notice has a local bundle but no
     * bundleVersion.
     */
    fun commenceDownload(notice: Notice): ContentStatus {
        val isNoticeDownloadNeeded = !library.hasLocalBundle(notice.bundleHistoryId)
        return if (isNoticeDownloadNeeded) {
            ContentStatus.FETCH_DATA
        } else if (bundleNeedsUpdating(notice)) {
            val bundleNode = library.getContentUpdateBundle(notice.bundleHistoryId)
            // This compares the bundle node's revision, not the revision bundleNeedsUpdating read.
            // For example, local revision 3, node revision 5, notice version 4 gives
            // UPDATE_NEEDED; node revision 3 gives CHECK_FOR_LATEST.
            if (bundleNode != null && library.getRevisionValue(bundleNode) >= notice.bundleVersion!!) {
                ContentStatus.UPDATE_NEEDED
            } else {
                ContentStatus.CHECK_FOR_LATEST
            }
        } else {
            ContentStatus.DOWNLOAD
        }
    }

    /**
     * Returns null when the bundle cannot be opened or has no first chapter; failures are only
     * logged.
     */
    fun getFirstExhibitId(bundleHistoryId: String): String? {
        var exhibitId: String? = null
        try {
            val bundle = libraryManager.openBundle(bundleHistoryId, null)
            val tableOfContents = bundle.bookData
            exhibitId = tableOfContents?.firstItem?.exhibitId
        } catch (e: ContentException) {
            Log.e(TAG, "Failed to find first exhibit.", e)
        } catch (e: LibraryException) {
            Log.e(TAG, "Failed to obtain content bundle for bundleHistoryId = $bundleHistoryId", e)
        }
        return exhibitId
    }

    fun isExhibitDownloaded(
        toc: ChapterData,
        exhibit: ChapterData.ChapterItem?,
        bundleHistoryId: String
    ): Boolean {
        return if (exhibit != null) {
            val acquiredChapter = toc.getChapterInfo(exhibit.chapterId)
            if (acquiredChapter != null) {
                val downloadState = libraryManager.createDownload(
                    bundleHistoryId,
                    acquiredChapter.id
                )
                (downloadState != null && downloadState.state == 1000) || (downloadState != null && downloadState.isToc)
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Any exception yields null. Callers cannot tell a missing bundle from another failure.
     */
    fun getToc(bundleHistoryId: String): ChapterData? {
        try {
            val bundle = libraryManager.openBundle(bundleHistoryId, null)
            return bundle.bookData
        } catch (e: ContentException) {
            Log.e(TAG, "Failed to find first exhibit.", e)
        } catch (e: LibraryException) {
            Log.e(TAG, "Failed to obtain content bundle for bundleHistoryId = $bundleHistoryId", e)
        } catch (_: Exception) {
        }
        return null
    }

    fun getNoticeBitmap(
        s9ImageId: String?,
        widthPx: Int,
        heightPx: Int,
        displayMetrics: DisplayMetrics,
        onFetch: BitmapLoader.BitmapCallback
    ) {
        // With a null id nothing is loaded and onFetch is never called.
        s9ImageId?.let { id ->
            bitmapFetcher.loadUnrounded(
                id,
                widthPx,
                heightPx,
                displayMetrics,
                onFetch,
            )
        }
    }

    fun getNoticeThumbId(
        selectedNotice: Notice
    ): String? {
        // Null when the bundle has no title object or no bundle info.
        return library.getTitleObject(
            selectedNotice.bundleHistoryId
        )?.let { bundleNode ->
            library.getBundleInfo(bundleNode)?.thumbnailId
        }
    }

    /**
     * Returns the initial ContentStatus of the given Notice.
     */
    fun getNoticeContentStatus(selectedNotice: Notice): ContentStatus {
        // confirm bundle id present
        if (selectedNotice.bundleHistoryId.isNullOrEmpty() || selectedNotice.bundleVersion == null) {
            // Checking this first guarantees bundleHistoryId and bundleVersion are non-null for
            // the !! uses below and in getStatusInsideLibrary.
            return ContentStatus.NOTICE_MISSING_DETAILS
        }
        // confirm bundle is present in library
        if (!library.hasLocalBundle(selectedNotice.bundleHistoryId)) {
            return ContentStatus.NO_ACCESS_TO_INKDOC
        }
        // confirm that bundle version is appropriate for notice
        val info = library.getTitleObject(
            selectedNotice.bundleHistoryId
        )?.let { bundleNode ->
            library.getBundleInfo(bundleNode)
        }
        // Missing bundle info skips the version check. For example, revision 2 with bundleVersion
        // 3 gives INKDOC_UPDATE_REQUIRED.
        if (info != null && info.revision < selectedNotice.bundleVersion!!) {
            return ContentStatus.INKDOC_UPDATE_REQUIRED
        }

        return getStatusInsideLibrary(selectedNotice)
    }

    private fun getStatusInsideLibrary(selectedNotice: Notice): ContentStatus {
        // Read before the try so the LibraryException handler can still report an active download.
        val parentDownload = libraryManager.getDownload(selectedNotice.bundleHistoryId!!)
        try {
            val bundle = libraryManager.openBundle(selectedNotice.bundleHistoryId!!, null)
            // A bundle without book data is treated as not yet downloaded: in progress if the
            // parent download is active, otherwise required.
            val tableOfContents =
                bundle.bookData
                    ?: return if (parentDownload != null && parentDownload.isActive)
                        ContentStatus.INKDOC_DOWNLOAD_IN_PROGRESS
                    else
                        ContentStatus.INKDOC_DOWNLOAD_REQUIRED

            val targetExhibit = if (!selectedNotice.exhibitId.isNullOrEmpty())
                tableOfContents?.getItemById(selectedNotice.exhibitId) else tableOfContents?.firstItem
            // chapterId is null when the exhibit is not found in the table of contents.
            val state = libraryManager.createDownload(
                selectedNotice.bundleHistoryId,
                targetExhibit?.chapterId
            )
                ?: return ContentStatus.DOWNLOAD_INFO_MISSING
            // Only an active download reports in progress; state 1000 reports INKDOC_DOWNLOADED
            // and every other inactive state reports INKDOC_DOWNLOAD_REQUIRED.
            return if (state.state == 1000)
                ContentStatus.INKDOC_DOWNLOADED
            else if (state.isActive)
                ContentStatus.INKDOC_DOWNLOAD_IN_PROGRESS
            else
                ContentStatus.INKDOC_DOWNLOAD_REQUIRED
        } catch (e: ContentException) {
            Log.e(TAG, "Error getting content status", e)
            // Only ContentException is sent to Crashlytics. A LibraryException is taken to mean
            // the bundle cannot be opened yet and maps to a download status.
            Firebase.crashlytics.recordException(e)
            return ContentStatus.CONTENT_STATUS_CHECK_ERROR
        } catch (e: LibraryException) {
            return if (parentDownload != null && parentDownload.isActive)
                ContentStatus.INKDOC_DOWNLOAD_IN_PROGRESS
            else
                ContentStatus.INKDOC_DOWNLOAD_REQUIRED
        }
    }

    private fun bundleNeedsUpdating(
        selectedNotice: Notice
    ): Boolean {
        val bundle = library.getBundle(selectedNotice.bundleHistoryId)
        // True when there is no local bundle or its revision is below bundleVersion. For example,
        // revision 4 with version 4 needs no update. Throws if bundleVersion is null.
        return !(bundle != null && bundle.revision >= selectedNotice.bundleVersion!!)
    }

    companion object {
        val TAG = LibraryContentRepository::class.simpleName
    }

    /**
     * Statuses describing the different scenarios in which a notice's content may be obtained.
     */
    enum class ContentStatus {
        /** the notice does not contain everything we need to access the content**/
        NOTICE_MISSING_DETAILS,

        /** no download information exists for the notice's exhibit **/
        DOWNLOAD_INFO_MISSING,

        /** the user does not have access to the inkdoc in the notice **/
        NO_ACCESS_TO_INKDOC,

        /** an error occurred while trying to check the download status **/
        CONTENT_STATUS_CHECK_ERROR,

        /** the bundle is downloaded to the library, but is too old for this notice **/
        INKDOC_UPDATE_REQUIRED,

        /** the version of the bundle in the library is good for this notice **/
        INKDOC_DOWNLOADED,

        /** the bundle is being downloaded **/
        INKDOC_DOWNLOAD_IN_PROGRESS,

        /** the bundle content still has to be downloaded **/
        INKDOC_DOWNLOAD_REQUIRED,

        /** the bundle is not in the local library yet; bundle information has to be fetched **/
        FETCH_DATA,

        /** the local bundle is out of date, but a new enough revision is known; the bundle itself needs updating **/
        UPDATE_NEEDED,

        /** the local bundle is up to date; ready for download **/
        DOWNLOAD,

        /** the local bundle is out of date; check for the latest revision before downloading **/
        CHECK_FOR_LATEST
    }
}
