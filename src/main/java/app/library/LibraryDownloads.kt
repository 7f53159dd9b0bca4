/*
 * Turns LibraryManager's global download callbacks into a cold Flow of DownloadEvent. A listener
 * is registered for each collector and removed when collection ends.
 */
package app.library

import com.dalnotix.android.library.DownloadState
import com.dalnotix.android.library.LibraryManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun observeDownloads(libraryManager: LibraryManager): Flow<DownloadEvent> = callbackFlow {
    val downloadListener = object : DownloadListener {
        override fun onDownloadCancelled(info: DownloadState) {
            // trySend doesn't suspend inside the callback; when the buffer is full or the flow is
            // closed, the event is dropped.
            trySend(DownloadEvent.CancelledEvent(info))
        }

        override fun onDownloadFailed(info: DownloadState) {
            trySend(DownloadEvent.FailedEvent(info))
        }

        override fun onDownloadFinished(info: DownloadState) {
            trySend(DownloadEvent.FinishedEvent(info))
        }

        override fun onDownloadProgress(info: DownloadState) {
            trySend(DownloadEvent.ProgressEvent(info))
        }

        override fun onDownloadQueued(info: DownloadState) {
            trySend(DownloadEvent.QueuedEvent(info))
        }

        override fun onUpdateUnpacked(info: DownloadState) {
            trySend(DownloadEvent.UpdateUnpackedEvent(info))
        }
    }

    libraryManager.addGlobalListener(downloadListener)

    // Keeps the flow open until the collector cancels, then unregisters so the manager holds no
    // stale listener.
    awaitClose {
        libraryManager.removeListener(downloadListener)
    }
}
