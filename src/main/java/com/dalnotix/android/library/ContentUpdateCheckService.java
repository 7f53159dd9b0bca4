/*
 * Checks the user's library for newer published content and stale search indexes, as background
 * jobs queued through JobIntentService. Callers use the two static start methods, which build an
 * action intent and enqueue it under one job id; onHandleWork then sends each intent to
 * checkForContentUpdates or updateSearchIndex. The content check pages through the catalog's
 * titles, keeps those held locally, fetches bundle metadata for newer revisions, and collects
 * updated parts for downloaded chapters. It then records each update in the library and either
 * shows a notification or starts a download. Both workers block on network calls and retry up to
 * four times with a growing delay, reporting progress and errors through the LibraryManager.
 */
package com.dalnotix.android.library;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.library.DownloadNotifier;
import common.ReauthenticationHandler;

import api.service.CoreApi;
import api.service.DalnotixApiClient;

import app.prefs.UserProfile;

import graph.GraphNode;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.TocActivity;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.android.utils.SearchIndexUtils;
import com.dalnotix.android.utils.UpdateCheckIds;
import com.dalnotix.api.MultiGetQuery;
import com.dalnotix.api.MultiGetResponse;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.SearchIndexInfo;
import com.dalnotix.s9object.Title;


import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentUpdateCheckService extends JobIntentService {
    /**
     * These collaborators are filled in onCreate from AppServices and system services, which runs
     * before any onHandleWork call, so the worker methods use them without null checks.
     */
    private Library library;
    private Handler mainHandler;
    private ConnectivityManager connectivityManager;
    private AppServices appComponent;
    private DalnotixApiClient api;
    private LibraryManager libraryManager;
    private NotificationManager notificationManager;

    private static final String ACTION_CONTENT_UPDATE_CHECK = "com.dalnotix.android.library.action.CONTENT_UPDATE_CHECK";
    private static final String ACTION_INDEX_UPDATE_CHECK = "com.dalnotix.android.library.action.INDEX_UPDATE_CHECK";

    private static final String EXTRA_BUNDLE_HISTORY_ID = "com.dalnotix.android.library.extra.BUNDLE_HISTORY_ID";
    private static final String EXTRA_PUBLISH_REVISION = "com.dalnotix.android.library.extra.PUBLISH_REVISION";
    private static final String EXTRA_IS_MANUAL_CHECK = "com.dalnotix.android.library.extra.IS_MANUAL_CHECK";

    private static final String TAG = ContentUpdateCheckService.class.getSimpleName();
    /**
     * Page size sent with each titles request, also used as the starting capacity of the collected
     * title list.
     */
    private static final int MAX_REQUEST_SIZE = 75;
    /**
     * Total number of attempts, counting the first, that either worker makes before giving up.
     */
    private static final int MAX_RETRY_COUNT = 4;

    /**
     * Large-icon pixel sizes are read once in onCreate from platform dimensions and passed to
     * DownloadNotifier when a notification is refreshed.
     */
    private int notificationLargeIconHeight;
    private int notificationLargeIconWidth;



    /**
     * Asks the client for its API service on every call instead of keeping a reference, so each
     * request uses whatever service the client holds at that moment.
     */
    private CoreApi getCatalogRequest() {
        return api.getApiService();
    }

    /**
     * Uses the catalog API to fetch metadata information for titles and
     * determine if any updates are required. If updates are required, the updates
     * are downloaded or the user is notified.
     */
    private void checkForContentUpdates(boolean manualCheck) {
        // Start time, used only for the duration logged at the end.
        long start = System.currentTimeMillis();
        // Listeners are told a check has begun; the matching notifyUpdated, notifyFailure or
        // notifyError calls come later, and the listeners are pruned on every exit path.
        libraryManager.notifyStart(manualCheck);
        Throwable exception = null;
        // Cleared for expected conditions (no connection, reauthentication needed) so that they
        // are logged and passed to listeners but not sent to Crashlytics.
        boolean reportException = true;
        // Each pass is a full attempt that starts over: titles are fetched again and every map and
        // query is rebuilt, so nothing from a failed attempt carries over.
        for (int retryCount = 1; retryCount <= MAX_RETRY_COUNT; retryCount++) {
            try {
                if (!NetworkUtils.isConnected(connectivityManager)) {
                    // Without a connection there is no point in retrying.
                    exception = new IOException("Not connected");
                    // The loop is left at once; exception stays set, so listeners still receive
                    // notifyError after the loop.
                    reportException = false;
                    break;
                }

                // Read once per attempt; later used with the organization's auto-update setting to
                // choose between a notification and a download.
                final boolean autoDownloadEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_content_update_auto_download", false);

                // Collects titles across all pages; later pruned to the titles held locally.
                List<Title> titleList = new ArrayList<>(MAX_REQUEST_SIZE);
                // Catalog paging starts at page 0 and then follows the server's pageNext value.
                int pageNumber = 0;
                boolean moreResults;
                do {
                    Response<List<Title>> response;
                    try {
                        // A blocking execute is acceptable because JobIntentService runs
                        // onHandleWork on a background thread.
                        retrofit2.Response<com.dalnotix.api.Response<List<Title>>> resp = getCatalogRequest().getTitles(String.valueOf(pageNumber), MAX_REQUEST_SIZE).execute();
                        response = resp.body();
                    } catch (HttpException exc) {
                        // When a token exists and the server does not ask for reauthentication,
                        // the error is rethrown unchanged so that the outer catch treats it as an
                        // ordinary failed attempt and retries.
                        if (api.hasAccessToken() && !exc.getRequiresReauthentication()) {
                            throw exc;
                        }

                        // Otherwise the reauthentication handler runs, and retryCount is set to
                        // the maximum so that the outer catch skips the sleep and the loop's
                        // increment ends it; no crash report is sent.
                        new ReauthenticationHandler().handle(this);
                        reportException = false;
                        retryCount = MAX_RETRY_COUNT;
                        throw exc;
                    }
                    // Items from this page are appended to what earlier pages returned.
                    titleList.addAll(response.result);
                    LogUtils.logDebug(TAG, "titleList: count=" + titleList.size());
                    moreResults = false;
                    // Without paging info, the first page is the only one requested.
                    if (response.info.paging != null) {
                        moreResults = response.info.paging.moreResults;
                        if (!TextUtils.isEmpty(response.info.paging.pageNext)) {
                            try {
                                // For example, a pageNext of "3" makes the next request ask for
                                // page 3; a value that is not a number stops paging instead of
                                // failing the attempt.
                                pageNumber = Integer.parseInt(response.info.paging.pageNext);
                            } catch (NumberFormatException exc) {
                                Log.w(TAG, "Invalid response.info.paging.pageNext: " + response.info.paging.pageNext);
                                moreResults = false;
                            }
                        } else {
                            LogUtils.logDebug(TAG, "Empty response.info.paging.pageNext: " + response.info.paging.pageNext);
                            moreResults = false;
                        }
                    }
                } while (moreResults);
                // Retrieve the s9ids of the titles in the local library.
                List<String> sortedS9Ids = library.getSortedTitleIds();

                // Map that will hold the locally stored bundle for the titles
                // that have a newer revision available.
                Map<String, Bundle> bundleMap = new HashMap<>(titleList.size());

                // Query used to fetch the bundle metadata of all titles that
                // need to be updated.
                MultiGetQuery multiGetQuery = new MultiGetQuery("bundle");
                List<Bundle> downloadedBooksToUpdate = new ArrayList<>();

                // An explicit iterator lets titles be removed while the list is walked.
                Iterator<Title> iterator = titleList.iterator();
                while (iterator.hasNext()) {
                    Title title = iterator.next();

                    // Titles we got from the server that are not part of the local
                    // library are dropped from the list.
                    if (!sortedS9Ids.contains(title.s9id)) {
                        // Pruning here means syncTitles later receives only titles that exist in
                        // the local library.
                        iterator.remove();
                    } else if (!library.isFullyInState(title.s9id, 600) &&
                            !libraryManager.hasQueuedDownloads(title.s9id)) {
                        // Retrieve information regarding our title from the
                        // locally saved information.
                        GraphNode bundle =
                                library.getCurrentBundleGraph(title.s9id);

                        // The check above skips titles that are already fully in state 600 or have
                        // queued downloads. The MAX_VALUE default never decides anything: without
                        // a local graph, the bundle == null test below selects the title anyway.
                        int bundleRevision = Integer.MAX_VALUE;
                        if (bundle != null) {
                            bundleRevision = library.getRevisionValue(bundle);
                            // If the user hasn't turned off autoupdate, we go ahead and update
                            // the title as soon as its metadata info is available.
                            if (OrgUtils.isAutoUpdateEnabled(this)) {

                                // Builds the whole-title download state (null chapter) only to
                                // derive the notification key, so the old version's notification
                                // is cancelled before a new download starts.
                                DownloadState bundleDownload = libraryManager.createDownload(title.s9id, null);

                                // Cancel the existing notification to avoid two notifications,
                                // one for the old version and one for the new version.
                                notificationManager.cancel(NotificationKeys.getNotificationKey(bundleDownload).hashCode());

                                // In case the user  has not disabled auto update,
                                // then start downloading the book.
                                libraryManager.startBundleDownloadIfIdle(this, title.s9id, true);
                            }
                        }

                        // Check if the metadata listed is newer than what we have
                        // locally, or if we have no local metadata at all.
                        if (bundle == null || title.latestRevision > bundleRevision) {
                            // The revision reported by the library overrides the bundle's own
                            // revision only when it is above 1. For example, with a stored
                            // revision of 1, getRevision returning 3 and a catalog latestRevision
                            // of 4, the title is queued because 4 > 3.
                            Bundle latestBundle = this.library.getBundle(title.s9id);
                            int latestRevision = this.library.getRevision(title.s9id);
                            if ((latestRevision > 1)) {
                                latestBundle.revision = latestRevision;
                            }

                            // Only query the bundle metadata from the server when the
                            // title's latest revision is newer than the local one.
                            if (title.latestRevision > latestBundle.revision) {
                                // The local bundle is kept so that its revision can be sent with
                                // each bundle-part request and its title used in the summary log.
                                bundleMap.put(title.s9id, latestBundle);
                                // Add the title to the list of titles which we need to
                                // query metadata for.
                                multiGetQuery.addId(title.latestBundleId);
                            }
                        }
                    }
                }


                // Final step of the chain: reports the outcome of library.updateBundles to the
                // listeners.
                Library.ResultCallback callback = new Library.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.logDebug(TAG, "Successfully updated bundles");
                        libraryManager.notifyUpdated();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        LogUtils.logDebug(TAG, "Failed to update bundles");
                        libraryManager.notifyFailure(exception);
                    }
                };
                // Passed to syncTitles; only after the title sync succeeds are the collected
                // bundles updated. A sync failure goes straight to notifyFailure.
                Library.ResultCallback startDownloadingCallback = new Library.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // The list is read when the callback fires, not when it is
                                // created; the loop below fills it before syncTitles is called.
                                library.updateBundles(downloadedBooksToUpdate, callback);
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                libraryManager.notifyFailure(exception);
                            }
                        };

                // Set when any returned bundle has whole-bundle download state 0. Below, the
                // multi-get runs only when the query holds at least one id.
                boolean needIndexUpdate = false;
                // If after looping through the titles we have some queries to multi get,
                // then we make a request to get the metadata of the bundles for the titles
                // that we need to download or update.
                if (multiGetQuery.getQuery().ids != null && multiGetQuery.getQuery().ids.size() != 0) {
                    Log.i(TAG, "Number of titles that need to be checked for updates: " + multiGetQuery.getQuery().ids.size());

                    // Maps each bundle history id to the newer parts found for its downloaded
                    // chapters; each list is created the first time its id is seen.
                    Map<String, List<BundlePart>> bundleHistoryToBundlePartsMap = new HashMap<>();
                    MultiGetResponse response;
                    try {
                        // A single request fetches metadata for every queued bundle id at once.
                        response = getCatalogRequest().getBundles(multiGetQuery.getBody()).execute().body();
                    } catch (HttpException exc) {
                        if (api.hasAccessToken() && !exc.getRequiresReauthentication()) {
                            throw exc;
                        }
                        new ReauthenticationHandler().handle(this);
                        reportException = false;
                        retryCount = MAX_RETRY_COUNT;
                        throw exc;
                    }
                    Response<Bundle> currentResponse;
                    // The result is treated as a map from model name to a map from id to response;
                    // only the "bundle" entries are read.
                    final Map<String, Map<String, Response<Bundle>>> modelResultMap = (Map) response.result;
                    final Map<String, Response<Bundle>> bookMap = modelResultMap.get("bundle");
                    Iterator mapIterator = bookMap.values().iterator();

                    // Walk through all the returned bundles.
                    while (mapIterator.hasNext()) {
                        currentResponse = (Response<Bundle>) mapIterator.next();
                        // Entries with no result or no s9id are logged as warnings and skipped
                        // without failing the attempt.
                        if (currentResponse.result != null && currentResponse.result.s9id != null) {

                            // Final bundle is the latest version of the current bundle we are
                            // processing.
                            final Bundle latestBundle = currentResponse.result;

                            // Locally stored version of the same bundle.
                            Bundle storedBundle = bundleMap.get(latestBundle.bundleHistoryId);
                            // A null title becomes empty so that the log lines and the
                            // notification text built from it do not contain "null".
                            if (latestBundle.title == null) {
                                latestBundle.title = "";
                            }

                            // Download state of the whole bundle.
                            DownloadState downloadState = libraryManager.createDownload(latestBundle.bundleHistoryId, null);
                            // Bundles in state 0 are collected for library.updateBundles after the
                            // title sync and skip the chapter scan, update recording and
                            // notification below.
                            if (downloadState != null && downloadState.getState() == 0) {
                                downloadedBooksToUpdate.add(latestBundle);
                                if (!needIndexUpdate) {
                                    needIndexUpdate = true;
                                }
                                continue;
                            }
                            LogUtils.logDebug(TAG, "latestBundle.updateEnabled: id=" + latestBundle.bundleHistoryId +
                                    ", title=" + latestBundle.title +
                                    ", updateEnabled=" + latestBundle.updateEnabled);
                            // Bundles with updates disabled or no units get nothing recorded and
                            // no notification.
                            if (!latestBundle.updateEnabled ||
                                    latestBundle.parts.units == null ||
                                    latestBundle.parts.units.length == 0) {
                                continue;
                            }
                            // The list exists before the chapters are checked, so a bundle with no
                            // qualifying chapter still gets an empty list that is recorded,
                            // announced and counted in the summary log.
                            List<BundlePart> bundlePartList = bundleHistoryToBundlePartsMap.get(latestBundle.bundleHistoryId);
                            if (bundlePartList == null) {
                                bundlePartList = new ArrayList<>();
                                bundleHistoryToBundlePartsMap.put(latestBundle.bundleHistoryId, bundlePartList);
                            }

                            // Check each chapter's download state
                            for (Bundle.Unit unit : latestBundle.parts.units) {
                                // Units without chapters contribute no parts.
                                if (unit.chapters == null || unit.chapters.length == 0) {
                                    continue;
                                }
                                for (Bundle.Chapter chapter : unit.chapters) {
                                    // Only chapters in download state 1000 get their
                                    // parts of the newer version retrieved.
                                    DownloadState chapterDownloadState = libraryManager.createDownload(latestBundle.bundleHistoryId, chapter.chapterId);
                                    // Only chapters whose download state is 1000 are checked for a
                                    // newer part; any other state leaves the chapter out.
                                    if (chapterDownloadState != null && (chapterDownloadState.getState() == 1000)) {
                                        LogUtils.logDebug(TAG, "Chapter download state=" + chapterDownloadState.getState());
                                        // Newer version of the bundle part for the current bundle part
                                        // within a chapter.
                                        BundlePart newerBundlePart = null;
                                        // The part is requested by the chapter's bundlePartId
                                        // together with the stored local revision taken from
                                        // bundleMap.
                                        try {
                                            // Query the remote server for the most recent version of the
                                            // current chapter.
                                            retrofit2.Response<com.dalnotix.api.Response<BundlePart>> bundlePartsResponse = getCatalogRequest().getBundleParts(chapter.bundlePartId, storedBundle.revision).execute();
                                            Response<BundlePart> bundlePartResponse = bundlePartsResponse.body();
                                            if (bundlePartResponse != null) {
                                                // Status is compared to "HTTPOK" ignoring case; any
                                                // other status, or a null body, leaves the chapter
                                                // out without raising an error.
                                                if (bundlePartResponse.status.statusCode.equalsIgnoreCase("HTTPOK")) {
                                                    newerBundlePart = bundlePartResponse.result;
                                                    // A part without an offset is not listed as needing
                                                    // an update.
                                                    if (newerBundlePart.offset != null) {
                                                        // Tags the part with the chapter it came from, so
                                                        // the stored update can be matched back to that
                                                        // chapter.
                                                        newerBundlePart.chapterId = chapter.chapterId;
                                                        bundlePartList.add(newerBundlePart);
                                                        LogUtils.logDebug(TAG, "Chapter to be updated: bundle.title=" + latestBundle.title +
                                                                ", chapter.title=" + chapter.title +
                                                                ", offset=" + newerBundlePart.offset);
                                                    }
                                                }
                                            }
                                        } catch (HttpException exc) {
                                            // Same handling as the other requests: an error thrown
                                            // here ends the current attempt, and the whole check
                                            // restarts from the title fetch.
                                            if (api.hasAccessToken() && !exc.getRequiresReauthentication()) {
                                                throw exc;
                                            }
                                            new ReauthenticationHandler().handle(this);
                                            reportException = false;
                                            retryCount = MAX_RETRY_COUNT;
                                            throw exc;
                                        }
                                    }
                                }
                            }
                            // Debug dumps only; the TypeToken supplies the generic
                            // List<BundlePart> type that Gson cannot infer because of type
                            // erasure.
                            LogUtils.logDebug(TAG, new com.google.gson.Gson().toJson(latestBundle));
                            Type bundlePartListType = new com.google.gson.reflect.TypeToken<List<BundlePart>>() {
                            }.getType();
                            LogUtils.logDebug(TAG, new com.google.gson.Gson().toJson(bundlePartList, bundlePartListType));
                            // For every bundle, prepare, set and finish run in this order around
                            // the stored content update.
                            this.library.prepareBundleUpdate(latestBundle.bundleHistoryId);
                            this.library.setContentUpdate(latestBundle.bundleHistoryId, latestBundle, bundlePartList);
                            this.library.finishBundleUpdate(latestBundle.bundleHistoryId);
                            // Listeners receive the bundle id with its list of changed parts,
                            // which may be empty.
                            libraryManager.notifyContentUpdateFound(latestBundle.bundleHistoryId, bundlePartList);

                            // A notification is shown only when both the auto-download preference
                            // and the organization's auto-update setting are off; otherwise the
                            // download starts if the download manager is idle.
                            if (!autoDownloadEnabled && !OrgUtils.isAutoUpdateEnabled(this)) {
                                this.showContentUpdateNotification(latestBundle);
                            } else {
                                this.libraryManager.startBundleDownloadIfIdle(this, latestBundle.bundleHistoryId, true);
                            }
                        } else {
                            Log.w(TAG, currentResponse.toString());
                        }
                    }

                    // This count includes bundles whose part list ended up empty.
                    Log.i(TAG, "Number of downloaded books to update: " + bundleHistoryToBundlePartsMap.size());
                    Log.i(TAG, "Number of books to update: " + downloadedBooksToUpdate.size());
                    for (String bundleHistoryId : bundleHistoryToBundlePartsMap.keySet()) {
                        Bundle bundle = bundleMap.get(bundleHistoryId);
                        Log.i(TAG, "Number of chapters to update: bundleHistoryId=" + bundleHistoryId +
                                ", title=" + bundle.title +
                                ", chapter count=" + bundleHistoryToBundlePartsMap.get(bundleHistoryId).size());
                    }
                    // Synchronize title metadata for the titles in the library; on success
                    // the bundles collected in downloadedBooksToUpdate are updated.
                    this.library.syncTitles(titleList, startDownloadingCallback);
                    // One combined announcement with null arguments covers all state-0 bundles in
                    // the batch.
                    if (needIndexUpdate) {
                        this.libraryManager.notifyContentUpdateFound(null, null);
                    }
                } else {
                    Log.i(TAG, "No title need to be checked for updates");
                }
                // Clears an error left by an earlier failed attempt, so a later success is not
                // reported as an error.
                exception = null;
                // Only automatic checks store the last-check time; manual checks leave it
                // unchanged.
                if (!manualCheck) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putLong("pref_key_last_content_update_check", System.currentTimeMillis());
                    editor.apply();
                }
                // Leaving here skips the delay and ends the retry loop.
                break;
            } catch (Throwable t) {
                // Any Throwable counts as a failed attempt; only the most recent one is kept for
                // reporting.
                Log.w(TAG, "Try #" + retryCount + " failed", t);
                exception = t;
            }
            // No sleep follows the last attempt. With getRetryDelayMillis, attempts 1, 2 and 3 are
            // followed by waits of 10, 30 and 60 seconds.
            if (retryCount < MAX_RETRY_COUNT) {
                SystemClock.sleep(getRetryDelayMillis(retryCount));
            }
        }

        // A non-null exception means every attempt failed, the device was offline, or
        // reauthentication ended the loop.
        if (exception != null) {
            if (reportException) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
            Log.w(TAG, "Content Update Exception", exception);

            // Notify the listeners that there was an error.
            this.libraryManager.notifyError(exception);
        }
        // Runs on both success and failure paths.
        this.libraryManager.pruneContentUpdateListeners();
        long end = System.currentTimeMillis();
        // Duration in seconds; for example, 12345 ms is logged as 12.345.
        LogUtils.logDebug(TAG, "Duration: " + ((double) (end - start) / 1000));
    }

    /**
     * Updates the search index of a specific title by making a call to the search api.
     * @param licenseId  bundle history id of the title.
     * @param revisionId publish revision of the title, -1 if unknown.
     */
    private void updateSearchIndex(String licenseId, int revisionId) {
        String publishRevision = String.valueOf(revisionId);

        // -1 is what onHandleWork passes when the intent has no revision extra, so such jobs do
        // nothing.
        if (revisionId == -1 || licenseId == null) {
            return;
        }
        Throwable exception = null;
        // Unlike the content check, the loop repeats only while the last attempt left an
        // exception.
        int retryCount = 1;
        do {
            try {
                // If we don't have a valid internet connection then bail as we
                // can't make a call to the server.
                if (!NetworkUtils.isConnected(connectivityManager)) {
                    // Going offline ends the job quietly, with no retry and no error reported.
                    return;
                }

                // Query the server for the most recent information about the search
                // index for this book.
                Response<SearchIndexInfo> queryResponse;
                try {
                    // Sends the license id and the revision as a string to the default provider's
                    // search API.
                    retrofit2.Response<com.dalnotix.api.Response<SearchIndexInfo>> resp = AppServices.getInstance().getDefaultProvider().getSearchApi().getSearchIndex(licenseId, publishRevision, "2").execute();
                    queryResponse = resp.body();
                } catch (HttpException exc) {
                    // A 501 response means there is nothing to update, and the method returns
                    // without retrying.
                    if (HttpURLConnection.HTTP_NOT_IMPLEMENTED == exc.getHttpStatusCode()) {
                        LogUtils.logDebug(TAG, "Search index response = " + HttpURLConnection.HTTP_NOT_IMPLEMENTED);
                        return;
                    }
                    // Other errors with a valid token are rethrown to the outer catch and retried.
                    if (api.hasAccessToken() && !exc.getRequiresReauthentication()) {
                        throw exc;
                    }

                    // After reauthentication the method returns without retrying.
                    new ReauthenticationHandler().handle(this);
                    return;
                }

                SearchIndexInfo searchIndexInfo = queryResponse.result;
                // A "failure" status stops the check; a null info object still goes on to
                // needsIndexUpdate.
                if (searchIndexInfo != null && "failure".equals(searchIndexInfo.status)) {
                    return;
                }
                UserProfile apiSession = appComponent.getApiSession();
                // The title's files live either in external storage or in the content directory,
                // depending on where the library stored the title.
                File rootDir = library.isStoredOnSdCard(licenseId) ? apiSession.getExternalBundlesDir() : apiSession.getContentDir();
                File file = new File(rootDir, licenseId);
                // SearchIndexUtils compares the server's index info with the local title
                // directory; when it reports a mismatch, a synchronous download is started for the
                // title.
                if (SearchIndexUtils.needsIndexUpdate(searchIndexInfo, file)) {
                    this.libraryManager.startDownloadSync(this, licenseId);
                }
                exception = null;
                break;
            } catch (Throwable t) {
                Log.w(TAG, "Try #" + retryCount + " failed", t);
                exception = t;
            }
            // Same schedule as the content check: 10, 30 and 60 seconds after attempts 1, 2 and 3.
            if (retryCount < MAX_RETRY_COUNT) {
                SystemClock.sleep(getRetryDelayMillis(retryCount));
            }
            // The counter goes up after the sleep, so the loop condition allows at most
            // MAX_RETRY_COUNT attempts.
            retryCount++;
        } while (exception != null && retryCount <= MAX_RETRY_COUNT);
    }

    private void showContentUpdateNotification(final Bundle bundle) {

        // Posted on the download channel and cancelled when tapped; the big-text style shows the
        // longer message when the notification is expanded.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "Dalnotix_download_channel")
                        .setSmallIcon(R.drawable.ic_notification_dalnotix)
                        .setContentTitle(this.getString(R.string.content_update_notification_title))
                        .setContentText(this.getString(R.string.content_update_notification_text, bundle.title))
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(this.getString(R.string.content_update_notification_big_text, bundle.title)));
        // This replaces the small icon set in the builder chain above; the accent colour comes
        // from the success colour resource.
        builder.setSmallIcon(R.drawable.ic_axis_notification_icon);
        builder.setColor(getResources().getColor(R.color.success_800));
        // Intent to be launched if the user wants to download new bundle.
        final Intent downloadIntent = ContentDownloadService.createUpdateContentIntent(this, bundle.bundleHistoryId, false);

        // The request code comes from the bundle history id, so each bundle has its own pending
        // intents; FLAG_ONE_SHOT means the intent can be sent only once.
        final PendingIntent pendingIntent = PendingIntent.getService(this, UpdateCheckIds.updateCheckId(bundle.bundleHistoryId),
                downloadIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The action button sends the update intent straight to ContentDownloadService without
        // opening the app.
        builder.addAction(
                R.drawable.ic_notification_action_download,
                this.getString(R.string.content_update_notification_action_text),
                pendingIntent);

        // Intent that will be launched when the user clicks on the notification.
        final Intent tocIntent = new Intent(this, TocActivity.class);
        // Tapping the notification body opens TocActivity for this bundle.
        tocIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundle.bundleHistoryId);
        // The same per-bundle id is used as the notification id, so a later notification for the
        // same bundle replaces the earlier one.
        builder.setContentIntent(PendingIntent.getActivity(this, UpdateCheckIds.updateCheckId(bundle.bundleHistoryId),
                tocIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

        // Post notification to the notification manager.
        notificationManager.notify(UpdateCheckIds.updateCheckId(bundle.bundleHistoryId), builder.build());

        // Refresh the notification from the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and redraws the notification through DownloadNotifier
                // with the API client and the large-icon size. If the service is destroyed before
                // it runs, onDestroy discards it.
                DownloadNotifier.showDownloadNotification(notificationManager, ContentUpdateCheckService.this.getApplicationContext(), builder, api, bundle,
                        notificationLargeIconWidth, notificationLargeIconHeight);
            }
        });
    }

    /**
     * Enqueues a content update check. If
     * the service is already performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void startContentUpdateCheck(Context context, boolean manualCheck) {
        // Both public starters only build an action intent and enqueue it; the work runs later in
        // onHandleWork.
        Intent intent = createContentUpdateIntent(context, manualCheck);
        enqueueJob(context, intent);
    }

    /**
     * Enqueues a search index update check for the given title. If
     * the service is already performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void startIndexUpdateCheck(Context context, String bundleHistoryId, int publishRevision) {
        Intent intent = createIndexUpdateIntent(context, bundleHistoryId, publishRevision);
        enqueueJob(context, intent);
    }

    private static void enqueueJob(Context context, Intent intent) {
        // Both actions share job id 1906; JobIntentService expects one service class to be
        // enqueued under a single consistent id, so jobs of both kinds go into one queue.
        JobIntentService.enqueueWork(context, ContentUpdateCheckService.class, 1906, intent);
    }

    private static Intent createContentUpdateIntent(Context context, boolean manualCheck) {
        Intent intent = new Intent(context, ContentUpdateCheckService.class);
        intent.setAction(ACTION_CONTENT_UPDATE_CHECK);
        // The flag decides whether the check stores the last-check time.
        intent.putExtra(EXTRA_IS_MANUAL_CHECK, manualCheck);
        return intent;
    }

    private static Intent createIndexUpdateIntent(Context context, String bundleHistoryId, int publishRevision) {
        Intent intent = new Intent(context, ContentUpdateCheckService.class);
        intent.setAction(ACTION_INDEX_UPDATE_CHECK);
        intent.putExtra(EXTRA_BUNDLE_HISTORY_ID, bundleHistoryId);
        // Stored as an int; onHandleWork reads it back with -1 as the default.
        intent.putExtra(EXTRA_PUBLISH_REVISION, publishRevision);
        return intent;
    }

    // The delay grows quadratically with the number of the failed attempt.
    private static long getRetryDelayMillis(int retryCount) {
        // The delay is 5000·n² + 5000·n milliseconds; for n = 2 that is 20000 + 10000 = 30000 ms.
        double retryDelayMillis = 5000 * (double) retryCount;
        return (long) (retryDelayMillis * retryCount + retryDelayMillis);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Called on JobIntentService's background thread, which lets the workers block on network
        // calls and sleeps; intents without an action are ignored.
        String action = intent.getAction();
        if (action != null) {
            if (ACTION_INDEX_UPDATE_CHECK.equals(action)) {
                String bundleHistoryId = intent.getStringExtra(EXTRA_BUNDLE_HISTORY_ID);
                // A missing revision becomes -1, which makes updateSearchIndex return at once.
                int publishRevision = intent.getIntExtra(EXTRA_PUBLISH_REVISION, -1);
                updateSearchIndex(bundleHistoryId, publishRevision);
            } else if (ACTION_CONTENT_UPDATE_CHECK.equals(action)) {
                // A missing flag is treated as an automatic check.
                boolean manualCheck = intent.getBooleanExtra(EXTRA_IS_MANUAL_CHECK, false);
                checkForContentUpdates(manualCheck);
            } else {
                Log.w(TAG, "Unsupported action: " + action);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appComponent = AppServices.getInstance();
        libraryManager = appComponent.getLibraryManager();
        library = appComponent.getLibrary();
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        api = appComponent.getDefaultProvider();
        // Handler on the main looper, used to post notification refreshes from the worker thread.
        mainHandler = new Handler(getMainLooper());
        Resources resources = getResources();
        // Platform dimensions, converted to whole pixels for the large notification icon.
        notificationLargeIconHeight = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        notificationLargeIconWidth = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
    }

    @Override
    public void onDestroy() {
        // Drops any notification refresh still queued on the main handler, so it cannot run after
        // the service is gone.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
