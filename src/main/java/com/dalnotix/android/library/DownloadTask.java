/*
 * Tracks one download through its states. It holds identity, the files written under a temp dir,
 * progress within the current state, and the running, paused, cancelled and error flags. State
 * changes go through updateState, which resets progress so that updateProgress and
 * advanceToExpectedSize measure against the new state's expected size. start, cleanup, cancel and
 * isRunning lock the task, so a cancel from another thread does not interleave with cleanup
 * clearing the call and request. File names come from the bundle id and chapter id, and the
 * awaiting-unpack flag is shared with the parent bundle task.
 */
package com.dalnotix.android.library;

import com.dalnotix.android.utils.ExternalStorageUtils;
import com.dalnotix.commons.FileDownloadRequest;
import com.dalnotix.commons.FileUtils;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Base class representing both bundle and chapter download tasks
 */
public class DownloadTask {

    final String bundleHistoryId;
    final String chapterId;
    protected String bundleId;
    final int type;
    boolean prefetch;
    protected File downloadFile;
    protected File tempDir;
    protected File unpackDir;
    /**
     * Position set through setIndex; it is separate from isIndex.
     */
    protected int index;

    private FileDownloadRequest downloadRequest;

    private BundlePart bundlePart;
    private String deviceBundlePartId;
    private DownloadError error;
    private int state;
    private boolean running, paused, cancelled;
    /**
     * Progress within the current state only; updateState resets it to 0.
     */
    private long progress = 0;
    private long totalSize;
    /**
     * Smallest progress increase that gets reported. It starts at 0 until the first updateState
     * sets -1, which makes updateProgress recompute it.
     */
    private int progressStep;
    private long bytesDownloaded = 0; // To track downloaded bytes

    /**
     * The in-flight Retrofit call, if any; cancel aborts it only while the task is running.
     */
    private retrofit2.Call cancelable;
    protected Bundle bundle;
    private int priority;

    private BundleDownloadTask parentTask;

    /**
     * State starts at -1, so the first updateState with any real state returns true and resets
     * progress.
     */
    DownloadTask(String bundleHistoryId, String chapterId, int type, boolean prefetch) {
        this.bundleHistoryId = bundleHistoryId;
        this.chapterId = chapterId;
        this.type = type;
        this.prefetch = prefetch;
        this.state = -1;
        this.cancelled = false;
        this.running = false;
        this.priority = 2;
    }

    /**
     * Get the name of the file this task is downloading to.
     *
     * @return Name of the downloaded file.
     */
    private String buildDownloadFileName() {
        // For example, bundle id "b7" with no chapter gives "b7-ga", and with chapter "c2" gives
        // "b7-c2". bundleId must be set first, or the name starts with "null".
        return bundleId + "-" + (chapterId == null ? "ga" : chapterId);
    }

    private String buildUnpackDirName() {
        return bundleId + "-" + (chapterId == null ? "ga" : chapterId) +  "-unpack";
    }

    boolean canResume() {
        return true;
    }

    boolean isIndex() {
        return false;
    }

    boolean isPaused() {
        return paused;
    }

    /**
     * Returns false when cancelled, when there is no error, or for codes 10 and 50. Any other
     * error is retryable unless the task awaits unpack and the temp dir is no longer writable.
     */
    boolean isRetryable() {
        if (isCancelled() || error == null) {
            return false;
        } else {
            switch (error.errorCode) {
                case 10:
                case 50:
                    return false;
                default:
                    if (isAwaitingUnpack() && !ExternalStorageUtils.isWritableDirectory(tempDir)) {
                        return false;
                    } else {
                        return true;
                    }
            }
        }
    }

    synchronized boolean isRunning() {
        return running;
    }

    /**
     * Requires setParentTask first. The flag lives on the bundle task, so all chapter tasks of one
     * bundle share it.
     */
    boolean isAwaitingUnpack() {
        return parentTask.isAwaitingUnpack();
    }

    boolean isToc() {
        return false;
    }

    /**
     * Types 0 and 2 need the parent at state 1000, and type 1 also accepts 600. A missing parent
     * gives false, and any other type throws.
     */
    boolean isReadyForUse() {
        switch (type) {
            case 0:
            case 2:
                return parentTask != null && parentTask.getState() == 1000;
            case 1:
                return parentTask != null &&
                        (parentTask.getState() == 600 || parentTask.getState() == 1000);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    boolean isTocDownloaded() {
        // In the shown classes only BundleDownloadTask returns true from isToc, so chapter and
        // index tasks always give false here.
        return isToc() && state == 600;
    }

    boolean isOfflineError(boolean retryOnNetwork) {
        // 20 is the code setErrorFromException gives to socket, timeout and unknown-host failures.
        // Passing retryOnNetwork as true makes this false for every error.
        return error != null && error.errorCode == 20 && !retryOnNetwork;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    void setCancelable(retrofit2.Call cancelable) {
        this.cancelable = cancelable;
    }

    void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    void setBundlePart(BundlePart bundlePart) {
        this.bundlePart = bundlePart;
    }

    void setDeviceBundlePartId(String deviceBundlePartId) {
        this.deviceBundlePartId = deviceBundlePartId;
    }

    void setErrorCode(int errorCode) {
        setError(new DownloadError(errorCode));
    }

    /**
     * Network exceptions map to code 20 and MD5 verification failures to 210, with the exception
     * kept as cause in both cases. Any other exception gets the caller's default code.
     */
    void setErrorFromException(int defaultErrorCode, Exception exception) {
        if (exception instanceof SocketException
            || exception instanceof SocketTimeoutException
            || exception instanceof UnknownHostException) {
            setError(new DownloadError(20, exception));
        } else if (exception instanceof FileDownloadRequest.Md5HashVerificationException) {
            setError(new DownloadError(210,
                                       exception));
        } else {
            setError(new DownloadError(defaultErrorCode, exception));
        }
    }

    void setError(DownloadError error) {
        this.error = error;
    }

    void setDownloadRequest(FileDownloadRequest downloadRequest) {
        this.downloadRequest = downloadRequest;
    }

    void setTempDir(File tempDir) {
        // Rejected early because getUnpackDir builds its path under this directory and throws when
        // it is missing.
        if (tempDir == null) {
            throw new IllegalArgumentException("The temp dir can't be null");
        }
        this.tempDir = tempDir;
    }

    void setParentTask(BundleDownloadTask parentTask) {
        this.parentTask = parentTask;
    }

    /**
     * Pausing also clears running, but unpausing leaves running unchanged, so start sets running
     * explicitly.
     */
    void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            running = false;
        }
    }

    void setAwaitingUnpack(boolean awaitingUnpack) {
        parentTask.setAwaitingUnpack(awaitingUnpack);
    }

    /**
     * Moves to a new state and resets the progress. Returns true if the state changed.
     */
    boolean updateState(int newState) {
        // Setting the same state keeps progress and the step, so repeated calls do not restart the
        // count.
        if (newState == state) {
            return false;
        } else {
            state = newState;
            progress = 0;
            // -1 makes the next updateProgress recompute the step from the new state's expected
            // size.
            progressStep = -1;
            return true;
        }
    }

    /**
     * Updates the progress in steps of about one percent of the expected size.
     * Returns true if the reported progress changed.
     */

    boolean updateProgress(long targetProgress) {
        // Progress never moves backwards; an equal or lower target is ignored.
        if (targetProgress <= progress ) {
            return false;
        }
        if (progressStep <0){
            // The step is one percent of the expected size, rounded down. For example, 2,000,000
            // bytes gives a step of 20,000, and the default size of 100 gives 1. Sizes under 100
            // give 0, so every increase is reported.
            progressStep = (int)(getExpectedSize() * 0.01f);
        }
        // For example, with progress at 40,000 and a step of 20,000, a target of 55,000 is ignored
        // and 60,000 is accepted.
        if (targetProgress < progress + progressStep) {
            return false;
        }
        // Clamped so that reported progress never exceeds the expected size of the current state.
        progress = Math.min(targetProgress, getExpectedSize());
        return true;
    }

    /**
     * Sets the progress to the expected size of the current state.
     */
    boolean advanceToExpectedSize() {
        long expectedSize = getExpectedSize();
        // Returns false when progress already reaches the expected size, for example when the size
        // is 0 because no bundle part is set.
        if (expectedSize <= progress) {
            return false;
        } else {
            progress = expectedSize;
            return true;
        }
    }

    /**
     * Marks the task as running and clears its paused and error state.
     */
    synchronized void start() {
        // Clears paused through setPaused and drops the old error, so isRetryable and isCompleted
        // judge the new attempt.
        running = true;
        setPaused(false);
        setError(null);
    }

    /**
     * Drops the call and request references and clears running. It deletes the downloaded file
     * when isCompleted is true and the unpack directory when isPending is true. Deletion errors
     * are ignored.
     */
    synchronized void cleanup() {
        cancelable = null;
        downloadRequest = null;
        running = false;
        if (isCompleted()) {
            if (downloadFile != null && downloadFile.exists()) {
                downloadFile.delete();
            }
            // Clearing the field makes getDownloadFile rebuild the path on next use.
            downloadFile = null;
        }
        if (isPending()) {
            if (unpackDir != null && unpackDir.exists()) {
                try {
                    FileUtils.deleteRecursively(unpackDir);
                } catch (IOException e) {
                }
            }
            unpackDir = null;
        }
    }

    /**
     * Download cancelled.
     */
    synchronized void cancel() {
        // The flag is set even when the task is not running, so isRetryable returns false
        // afterwards.
        cancelled = true;
        if (running) {
            if (cancelable != null) {
                cancelable.cancel();
            }
            if (downloadRequest != null) {
                downloadRequest.abort();
            }
        }
    }

    void deleteFiles() {
        deleteDownloadFile();
        deleteUnpackDirQuietly();
    }

    void deleteDownloadFile() {
        File file = getDownloadFile();
        // Goes through getDownloadFile rather than the field, so the file is found even before the
        // field was cached.
        if (file.exists()) {
            file.delete();
        }
    }

    void deleteUnpackDirQuietly() {
        // getUnpackDir throws IllegalStateException when no temp dir is set.
        File dir = getUnpackDir();
        if (dir.exists()) {
            try {
                FileUtils.deleteRecursively(dir);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Starts each time from an empty directory: any existing one is removed first, and a failed
     * removal or a failed mkdirs throws IOException.
     */
    File createUnpackDir() throws IOException {
        File dir = getUnpackDir();
        if (dir.exists()) {
            FileUtils.deleteRecursively(dir);
        }
        if (!dir.mkdirs()) {
            throw new IOException("Unable to create unpack dir: " + dir);
        }
        return dir;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getBundleId() {
        return bundleId;
    }

    BundlePart getBundlePart() {
        return bundlePart;
    }

    String getDeviceBundlePartId() {
        return deviceBundlePartId;
    }

    File getDownloadFile() {
        // The path is built once from tempDir and the name, then cached in downloadFile.
        return (downloadFile != null) ?
                downloadFile : (downloadFile = new File(tempDir, buildDownloadFileName()));
    }

    DownloadError getError() {
        return error;
    }

    public int getIndex() {
        return index;
    }

    protected String getExtraPayload() {
        // Empty for plain tasks; BundleDownloadTask and SearchIndexDownloadTask return JSON
        // instead.
        return "";
    }

    /**
     * State 1100 uses the size from setTotalSize, 400 the bundle part's size and 500 its
     * uncompressed size. Every other state uses 100, so progress there runs from 0 to 100.
     */
    long getExpectedSize() {
        switch (state) {
            case 1100:
                return totalSize;
            case 400:
                return (bundlePart == null) ? 0 : bundlePart.size;
            case 500:
                return (bundlePart == null) ? 0 : bundlePart.uncompressedSize;
            default:
                return 100;
        }
    }

    public int getPriority() {
        return priority;
    }

    long getProgress() {
        return progress;
    }


    int getState() {
        return state;
    }

    File getTempDir() {
        return tempDir;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    BundleDownloadTask getParentTask() {
        return parentTask;
    }

    File getUnpackDir() {
        // Cached after the first successful call.
        if (unpackDir != null) {
            return unpackDir;
        } else if (tempDir == null) {
            throw new IllegalStateException(
                    "Temp dir must be set before getUnpackDir is called.");
        } else {
            return unpackDir = new File(tempDir, buildUnpackDirName());
        }
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * Any state of 800 or above counts as completed regardless of flags. Below that, a paused task
     * is not completed; otherwise it is completed when there is no error or the error is code 210.
     * For example, state 400, not paused, with error 20 gives false.
     */
    boolean isCompleted() {
        if (state >= 800) {
            return true;
        } else if (paused) {
            return false;
        } else {
            return (error == null) || error.errorCode == 210;
        }
    }

    /**
     * State 600 is never pending and 1000 always is; any other state is pending unless paused. For
     * example, a fresh task at state -1 that is not paused is pending.
     */
    boolean isPending() {
        if (state == 600) {
            return false;
        } else if (state == 1000) {
            return true;
        } else {
            return paused ? false : true;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("bundleHistoryId=").append(bundleHistoryId);
        builder.append(", isToc=").append(isToc());
        builder.append(", chapterId=").append(chapterId);
        builder.append(", type=").append(type);
        builder.append(", mDeviceBundlePartId=").append(deviceBundlePartId);
        builder.append(", mBundleId=").append(bundleId);
        builder.append(", mState=").append(state);
        builder.append(", mProgress=").append(progress);
        builder.append(", mRunning=").append(running);
        builder.append(", mCancelled=").append(cancelled);
        builder.append(", mPaused=").append(paused);
        builder.append(", mTempDir=").append(tempDir);
        builder.append(", mDownloadFile=").append(downloadFile);
        builder.append(", mUnpackDir=").append(unpackDir);
        builder.append(", mError=(").append(error);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Kept apart from progress; updateState does not reset it.
     */
    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
