/*
 * Represents a whole-bundle download. It has no chapter id, acts as its own parent task and cannot
 * resume. It also holds the awaiting-unpack flag that its child tasks read and write through
 * DownloadTask. Its extra payload is the bundle's metadata serialized to JSON.
 */
package com.dalnotix.android.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to track the state of bundle download requests.
 */
public class BundleDownloadTask extends DownloadTask {

    /**
     * The null chapter id makes the inherited file names end in "ga". Priority 0 compares with 1
     * for search index tasks and 2 by default.
     */
    public BundleDownloadTask(String bundleHistoryId, int type, boolean prefetch) {
        super(bundleHistoryId, null, type, prefetch);
        this.setPriority(0);
    }

    @Override
    boolean isToc() {
        // Every bundle task is a TOC, so for it isTocDownloaded depends only on state 600.
        return true;
    }

    @Override
    public BundleDownloadTask getParentTask() {
        // Returns itself rather than the parentTask field, so getParentTask gives the bundle task
        // whether or not setParentTask was called.
        return this;
    }

    /**
     * Returns the list itself, so callers that add or remove tasks change this task's items
     * directly.
     */
    public List<DownloadTask> getItems() {
        return this.items;
    }

    @Override
    boolean canResume() {
        return false;
    }

    @Override
    boolean isAwaitingUnpack() {
        // The flag is stored here; child tasks forward isAwaitingUnpack and setAwaitingUnpack to
        // these overrides through their parentTask.
        return awaitingUnpack;
    }

    @Override
    void setAwaitingUnpack(boolean awaitingUnpack) {
        this.awaitingUnpack = awaitingUnpack;
    }

    /**
     * bundle must first be set through setBundle, or this throws NullPointerException.
     */
    private BundleInfo buildBundleInfo() {
        return new BundleInfo(bundle.title, bundle.bundleHistoryId, bundle.revision, bundle.thumbnailId, bundle.trackBuildNumber, bundle.author);
    }

    private List<DownloadTask> items = new ArrayList<DownloadTask>();
    private boolean loaded = false;
    private DownloadThread unpacker = null;
    private boolean awaitingUnpack = false;

    @Override
    protected String getExtraPayload() {
        // serializeNulls keeps null fields, such as a missing author, as explicit JSON nulls
        // instead of dropping them.
        return new com.google.gson.GsonBuilder().serializeNulls().create().toJson(buildBundleInfo());
    }

    /**
     * Plain holder whose public field names become the JSON keys.
     */
    public static class BundleInfo {

        public BundleInfo(String title, String bundleHistoryId, int revision, String thumbnailId, int trackBuildNumber, String author) {
            this.title = title;
            this.bundleHistoryId = bundleHistoryId;
            this.revision = revision;
            this.thumbnailId = thumbnailId;
            this.trackBuildNumber = trackBuildNumber;
            this.author = author;
        }

        public String title;
        public String bundleHistoryId;
        public int revision;
        public String thumbnailId;
        public int trackBuildNumber;
        public String author;
    }
}
