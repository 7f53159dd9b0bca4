/*
 * Holds a notice detail screen's state in LiveData fields that LibraryContentRepository feeds:
 * content status, table of contents, the chosen exhibit and whether it is downloaded, request
 * flags and a bitmap. setSingleNotice must run first, because downloadContent, getExhibit and
 * getJustToc read the lateinit selectedNotice and throw if it is unset. downloadContent turns the
 * repository's status into a raised flag or a table-of-contents load for observers to act on, and
 * setDownloadRequestSatisfied clears the outstanding flag it sets. Each public field is the same
 * MutableLiveData object as its private twin, so observers can also write to it.
 */
package com.dalnotix.android.axis.notices.viewmodel

import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.notices.LinkedContentDownloadState
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.api.Notice
import toc.ChapterData

class NoticeDetailsViewModel(private val contentStatusRepository: LibraryContentRepository) :
    ViewModel() {
    /**
     * Stays at INKDOC_DOWNLOAD_REQUIRED until getNoticeContentStatus replaces it.
     */
    private val _isDownloaded = MutableLiveData<LibraryContentRepository.ContentStatus>(
        LibraryContentRepository.ContentStatus.INKDOC_DOWNLOAD_REQUIRED
    )
    val isDownloaded: MutableLiveData<LibraryContentRepository.ContentStatus> = _isDownloaded

    private val _noticeToc = MutableLiveData<ChapterData?>()
    val noticeToc: MutableLiveData<ChapterData?> = _noticeToc

    private val _noticeExhibitDownload = MutableLiveData<Boolean>()
    val noticeExhibitDownload: MutableLiveData<Boolean> = _noticeExhibitDownload

    private var _noticeExhibitId = MutableLiveData<ChapterData.ChapterItem?>()
    val noticeExhibitId: MutableLiveData<ChapterData.ChapterItem?> = _noticeExhibitId

    private val _noticeUpdateBundle = MutableLiveData(false)
    val noticeUpdateBundle: MutableLiveData<Boolean> = _noticeUpdateBundle

    private val _noticeCheckForLatest = MutableLiveData(false)
    val noticeCheckForLatest: MutableLiveData<Boolean> = _noticeCheckForLatest

    private val _noticeFetchTitle = MutableLiveData(false)
    val noticeFetchTitle: MutableLiveData<Boolean> = _noticeFetchTitle

    private val _noticeDownloadRequestOutstanding = MutableLiveData(false)
    val noticeDownloadRequestOutstanding: MutableLiveData<Boolean> = _noticeDownloadRequestOutstanding

    private val _noticeBitmap = MutableLiveData<Bitmap?>(null)

    val noticeBitmap: MutableLiveData<Bitmap?> = _noticeBitmap

    private lateinit var selectedNotice: Notice

    /**
     * Marks a request outstanding, then maps the status from commenceDownload. FETCH_DATA gives
     * NEVER_BEFORE_SEEN and raises noticeFetchTitle. UPDATE_NEEDED and CHECK_FOR_LATEST both give
     * OUTDATED, each raising its own flag. Any other status keeps NOT_DOWNLOADED and loads the
     * table of contents at once.
     */
    fun downloadContent(): LinkedContentDownloadState {
        _noticeDownloadRequestOutstanding.value = true
        var stateBeforeDownload = LinkedContentDownloadState.NOT_DOWNLOADED
        val contentStatus = contentStatusRepository.commenceDownload(selectedNotice)
        when (contentStatus) {
            LibraryContentRepository.ContentStatus.FETCH_DATA -> {
                stateBeforeDownload = LinkedContentDownloadState.NEVER_BEFORE_SEEN
                _noticeFetchTitle.value = true
            }

            LibraryContentRepository.ContentStatus.UPDATE_NEEDED -> {
                stateBeforeDownload = LinkedContentDownloadState.OUTDATED
                _noticeUpdateBundle.value = true
            }

            LibraryContentRepository.ContentStatus.CHECK_FOR_LATEST -> {
                stateBeforeDownload = LinkedContentDownloadState.OUTDATED
                _noticeCheckForLatest.value = true
            }

            else -> {
                // The !! throws NullPointerException when the notice has no bundleHistoryId.
                // postValue hands the table to the main thread later, so noticeToc may not hold it
                // yet when this method returns.
                val bundleHistoryId: String = selectedNotice.bundleHistoryId!!
                _noticeToc.postValue(contentStatusRepository.getToc(bundleHistoryId))
            }
        }
        return stateBeforeDownload
    }

    /**
     * Looks up the exhibit for this table and notice, then records whether it is already
     * downloaded; the second step reuses the value just stored, which may be null.
     */
    fun getExhibit(toc: ChapterData) {
        _noticeExhibitId.value = contentStatusRepository.getExhibit(toc, selectedNotice)
        val exhibit = _noticeExhibitId.value
        val bundleHistoryId: String = selectedNotice.bundleHistoryId!!

        _noticeExhibitDownload.value = contentStatusRepository.isExhibitDownloaded(
            toc,
            exhibit,
            bundleHistoryId
        )
    }

    /**
     * Goes straight to the repository and does not depend on selectedNotice.
     */
    fun getFirstExhibitId(bundleHistoryId: String): String? {
        return contentStatusRepository.getFirstExhibitId(bundleHistoryId)
    }

    fun getJustToc() {
        val bundleHistoryId: String = selectedNotice.bundleHistoryId!!
        _noticeToc.value = contentStatusRepository.getToc(bundleHistoryId)
    }

    /**
     * Uses the notice passed in, not selectedNotice, and leaves the selection unchanged.
     */
    fun getNoticeContentStatus(selectedNotice: Notice) {
        _isDownloaded.value = contentStatusRepository.getNoticeContentStatus(selectedNotice)
    }

    fun resetNoticeBitmap() {
        _noticeBitmap.value = null
    }

    fun setDownloadRequestSatisfied() {
        _noticeDownloadRequestOutstanding.value = false
    }

    /**
     * Clears the per-notice flags so state left from a previous notice does not trigger actions.
     * noticeFetchTitle, noticeToc, noticeExhibitDownload and noticeBitmap keep their old values.
     */
    fun setSingleNotice(notice: Notice) {
        selectedNotice = notice
        _noticeUpdateBundle.value = false
        _noticeCheckForLatest.value = false
        _noticeDownloadRequestOutstanding.value = false
        _noticeExhibitId.value = null
    }

    /**
     * The bitmap arrives later through the callback; on failure the field is set to null and the
     * image id is logged.
     */
    fun getNoticeBitmap(s9ImageId: String?, widthPx: Int, heightPx: Int, displayMetrics: DisplayMetrics) {
        contentStatusRepository.getNoticeBitmap(
            s9ImageId,
            widthPx,
            heightPx,
            displayMetrics,
            object : BitmapLoader.BitmapCallback {
                override fun onBitmap(bitmap: Bitmap) {
                    _noticeBitmap.value = bitmap
                }

                override fun onFailure() {
                    _noticeBitmap.value = null
                    Log.e(TAG, "requested Bitmap: $s9ImageId failed to load")
                }
            }
        )
    }

    companion object {
        private const val TAG = "NoticeDetailsViewModel"
    }
}
