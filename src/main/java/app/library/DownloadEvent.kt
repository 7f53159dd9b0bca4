/*
 * Wraps each download callback's DownloadState in its own sealed subtype, so collectors can branch
 * exhaustively on the kind of event while reading the same info field.
 */
package app.library

import com.dalnotix.android.library.DownloadState

sealed class DownloadEvent(val info: DownloadState) {
    class CancelledEvent(downloadInfo: DownloadState) : DownloadEvent(downloadInfo)
    class FailedEvent(downloadInfo: DownloadState) : DownloadEvent(downloadInfo)
    class FinishedEvent(downloadInfo: DownloadState) : DownloadEvent(downloadInfo)
    class ProgressEvent(downloadInfo: DownloadState) : DownloadEvent(downloadInfo)
    class QueuedEvent(downloadInfo: DownloadState) : DownloadEvent(downloadInfo)
    class UpdateUnpackedEvent(downloadInfo: DownloadState) : DownloadEvent(downloadInfo)
}
