/*
 * Snapshot of one download, passed to listeners. The identity fields are fixed at construction;
 * state, progress, pause, error and flags are changed by package code. isActive counts four state
 * codes plus the queued flag as active. isAllBundles counts a download with no chapter id that is
 * not an index as bundle-wide.
 */
package com.dalnotix.android.library;

import android.os.SystemClock;

/**
 * Provides details of a download's current state.
 */
public class DownloadState {

    DownloadState(String bundleHistoryId, String chapterId, int type, boolean prefetch) {
        this.bundleHistoryId = bundleHistoryId;
        this.chapterId = chapterId;
        this.type = type;
        this.prefetch = prefetch;
    }

    public final String bundleHistoryId;
    public final String chapterId;
    public final int type;
    public final boolean prefetch;

    private int state;
    private boolean queued;
    /**
     * lastUpdateTime uses SystemClock.uptimeMillis, which does not advance in deep sleep. Here it
     * is set only by touchLastUpdateTime and read only by toString.
     */
    private long progress, maxProgress, lastUpdateTime;
    private boolean paused;
    private DownloadError error;
    private boolean contentUpdateAllUnpacked;
    private boolean index;

    public DownloadError getError() {
        return error;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    public long getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public boolean isActive() {
        // Queued counts as active whatever the state, so a queued download still at the default
        // state 0 returns true.
        return (state == 100) || (state == 400) ||
                (state == 500) || (state == 800) || queued;
    }

    public boolean isContentUpdateAllUnpacked() {
        return contentUpdateAllUnpacked;
    }

    public boolean isIndex() {
        return index;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isQueued() {
        return queued;
    }

    public boolean isAllBundles() {
        // For example, a null chapterId with index false gives true; an index download with a null
        // chapterId gives false.
        return chapterId == null && !isIndex();
    }

    public boolean isToc() {
        // Compares only the type code, unlike DownloadTask.isToc, which depends on the task class.
        return type == 1;
    }

    /**
     * NotificationKeys reads this flag, together with type 1, to choose the bundle-wide key.
     */
    public void setContentUpdateAllUnpacked(boolean contentUpdateAllUnpacked) {
        this.contentUpdateAllUnpacked = contentUpdateAllUnpacked;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }

    /*package*/ void setError(DownloadError error) {
        this.error = error;
    }

    /*package*/ void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    /*package*/ void setProgress(long progress) {
        this.progress = progress;
    }

    /*package*/ void setQueued(boolean queued) {
        this.queued = queued;
    }

    /*package*/ void setState(int state) {
        this.state = state;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void touchLastUpdateTime() {
        this.lastUpdateTime = SystemClock.uptimeMillis();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("bundleHistoryId=").append(bundleHistoryId);
        builder.append(", chapterId=").append(chapterId);
        builder.append(", type=").append(type);
        builder.append(", mQueued=").append(queued);
        builder.append(", mState=").append(state);
        builder.append(", mProgress=").append(progress);
        builder.append(", mMaxProgress=").append(maxProgress);
        builder.append(", mLastUpdateTime=").append(lastUpdateTime);
        builder.append(", mPaused=").append(paused);
        builder.append(", mError=").append(error);
        builder.append(", mIsContentUpdateAllUnpacked=").append(contentUpdateAllUnpacked);
        builder.append(", isIndex=").append(index);
        return builder.toString();
    }
}
