package app.library;

import com.dalnotix.android.library.DownloadState;

/**
 * Hears how content downloads go: queued, progressing, finished, unpacked, failed or cancelled,
 * and when the download service prepares or pauses.
 */
public interface DownloadListener {

    default void onPreparing() {
    }

    default void onPauseStateChanged(boolean paused) {
    }

    void onDownloadQueued(DownloadState download);

    void onDownloadProgress(DownloadState download);

    void onDownloadFinished(DownloadState download);

    void onUpdateUnpacked(DownloadState download);

    void onDownloadFailed(DownloadState download);

    void onDownloadCancelled(DownloadState download);
}
