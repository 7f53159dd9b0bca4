/*
 * Keeps the local library in step with the API and drives content downloads through
 * ContentDownloadService. A library update pages through titles, drops bundles no longer among
 * them, syncs each page into Library, then alternates fetchBundlesToUpdate and
 * requestBundleUpdates until no bundle update requests remain, and ends by saving collections and
 * rebuilding indexes; titlesRequest, bundlesRequest and checkingBundles together keep isBusy()
 * true for the whole run. Downloads are started by sending intents to the service, and their
 * events arrive through the handle methods, which keep a per-bundle deque of DownloadState and fan
 * each event out to global, title, bundle or chapter, index and bundle-update listeners. Content
 * bundles on disk are opened and shared by observer in openBundles, so each openBundle must be
 * paired with releaseBundle, and deleteBundleContent refuses while a bundle is open.
 */
package com.dalnotix.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import app.library.BundleUpdateListener;
import app.library.DownloadListener;
import api.service.DalnotixApiClient;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.objectgraph.CorruptDatabaseException;
import com.dalnotix.android.objectgraph.InvalidOperationException;
import com.dalnotix.android.utils.ExternalStorageUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.api.ApiUtils;
import com.dalnotix.api.MultiGetQuery;
import com.dalnotix.api.MultiGetResponse;
import com.dalnotix.api.Response;
import com.dalnotix.commons.FileHelper;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Title;
import graph.GraphCursor;
import graph.GraphNode;
import app.firebase.FirebaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Manages user's library resources. Updates API data. Dispatches download requests */
public class LibraryManager {
    /**
     * Log tag shared by every log call in this class.
     */
    static final String TAG = "LibraryManager";
    /**
     * Gates the verbose and error logging in the request and notify methods; failures are still
     * reported to listeners when it is false.
     */
    private static boolean DEBUG = true;

    /**
     * Source of the access token, the API context used for the Firebase flag deletion, and the
     * retrofit services for titles, bundles and collections.
     */
    private final DalnotixApiClient apiClient;

    /** Keeps track of LibraryUpdateListeners. Case-sensitive. */
    private final Set libraryListeners = Collections.newSetFromMap(new ConcurrentHashMap());

    /** Opened bundles. Key is bundle history ID, value is the object. */
    private final Map openBundles = new HashMap();

    /**
     * Counts returned by scanContentFolders; it is an inner class, so an instance needs an
     * enclosing LibraryManager.
     */
    public class ScanResult {
        public int titleCount, upgradedCount, failedCount, migratedCount, fileCount;

        /**
         * Arguments arrive in the order upgraded, title, failed, migrated, file, which differs
         * from the field declaration order, so callers must pass upgradedCount first.
         */
        public ScanResult(int upgraded, int title, int failed, int migrated, int file) {
            this.titleCount = title;
            this.upgradedCount = upgraded;
            this.failedCount = failed;
            this.migratedCount = migrated;
            this.fileCount = file;
        }
    }

    /**
     * Sort mode handed to library.queryTitles when looking for stale bundles; set on every call to
     * start.
     */
    private Library.SortField2 updateMode;
    /**
     * Set when removeStaleBundles finds at least one stale bundle, and cleared by removeBundle
     * once the last pending removal finishes and phase listeners hear onBundlesFinished.
     */
    private boolean hasNewBundles;
    /**
     * Number of stale bundles still to be removed in the current pass; reset to zero at the start
     * of removeStaleBundles and decremented by each removeBundle.
     */
    private int pendingDownloads;

    private final File contentDir;
    /**
     * if sd card exist - it's sd card path, if not - it's app default path
     */
    private final File sdCardContentDir;

    private final Library library;
    /**
     * Taken from the first call to start and never replaced afterwards; while it is null, titles
     * are not checked for stale bundles and Firebase flags are not deleted.
     */
    private Context context;

    /** Request for getting titles from the API */
    private retrofit2.Call titlesRequest;

    /** Request for getting bundles from the API */
    private retrofit2.Call bundlesRequest;

    /** Titles collected over all pages of the current titles request */
    private List pendingTitles;

    /**
     * Start index for the next titles page; null asks requestTitles for a short first page, any
     * other value a full page from that index.
     */
    private String pageStart;
    /**
     * True while the bundle update loop runs; cancelPendingRequests and abortUpdate clear it so
     * that late callbacks from processAllUpdateRequests stop the loop.
     */
    private boolean checkingBundles;

    /**
     * Passed to library.rebuildIndexes at the end of each update.
     */
    private RefreshCallback refreshCallback;

    /**
     * Set by updateStartPending and consumed by resumePending.
     */
    private boolean startPending = false;

    /**
     * Finds every current bundle in the library whose history ID is not among the s9id values of
     * the fetched titles, then removes each one, cancelling its last tracked download first when
     * it has one. For example, titles with s9id A and B and library bundles A, B and C leave C
     * stale, so pendingDownloads becomes 1 and phase listeners hear onBundlesStarted before C is
     * removed.
     */
    private void removeStaleBundles(final List titles, Context context, Library.SortField2 updateMode) {
        GraphCursor table = library.queryTitles( updateMode, null, null, null, null, false );
        if (table == null) {
            return;
        }

        // Builds the set of returned title IDs so each library row is checked with a hash lookup
        // rather than a scan of the list.
        Set titleIds = new HashSet(75);
        Iterator it = titles.iterator();
        while (it.hasNext()) {
            titleIds.add(((Title) it.next()).s9id);
        }

        final Set staleIds = new HashSet();
        // Counts this pass from zero; removeBundle decrements it and announces onBundlesFinished
        // when it returns to zero.
        pendingDownloads = 0;
        for (int i = 0; i < table.getCount(); ++i) {
            GraphNode node = (GraphNode) table.readAs(i, GraphNode.class);
            Title title = (Title) node.toObject(Title.class);
            Bundle bundle = library.getCurrentBundle(node);
            if (bundle != null) {
                final String bundleHistoryId = bundle.bundleHistoryId;
                if (!titleIds.contains(bundleHistoryId)) {
                    staleIds.add(bundleHistoryId);
                    ++pendingDownloads;
                    hasNewBundles = true;
                }
            }
        }
        // The cursor is closed before any removal runs, since removeBundle changes the titles the
        // cursor was built from.
        table.close();

        // Stale bundles with a tracked download are removed only once the service reports the
        // cancellation; those without one are removed at once.
        for (final String bundleHistoryId : (Set<String>) staleIds) {
            final DownloadState download = getLastDownload(bundleHistoryId);
            if (download != null) {
                // The listener is keyed by the download's chapter, so getListeners hands it the
                // cancellation of exactly that download.
                addBundleListener(download.bundleHistoryId, download.chapterId, new DownloadListener() {
                    @Override
                    public void onDownloadQueued(DownloadState download) {
                    }

                    @Override
                    public void onDownloadFinished(DownloadState download) {
                        // Finishing or failing only detaches this listener; only the cancellation
                        // path below goes on to remove the bundle.
                        LibraryManager.this.removeListener(this);
                    }

                    @Override
                    public void onDownloadProgress( DownloadState download ) {
                    }

                    @Override
                    public void onDownloadFailed(DownloadState download) {
                        LibraryManager.this.removeListener(this);
                    }

                    @Override
                    public void onDownloadCancelled(DownloadState download) {
                        LibraryManager.this.removeListener(this);
                        // Removal waits for the cancellation so the files are not deleted while
                        // the download is still writing them.
                        removeBundle(bundleHistoryId, staleIds);
                    }

                    @Override
                    public void onUpdateUnpacked(DownloadState downloadState) {
                    }
                });
                notifyBundlesStarted(staleIds);
                // A null chapter ID is sent as the chapter extra of the cancel intent.
                cancelDownload(context, download.bundleHistoryId, null);
            } else {
                notifyBundlesStarted(staleIds);
                removeBundle(bundleHistoryId, staleIds);
            }
        }
    }

    /**
     * Reads the context field into a local so the null check and the call use the same value.
     */
    private void processTitles(List titles) {
        Context context = this.context;
        if (context != null) {
            removeStaleBundles(titles, context, updateMode);
        }
    }

    private void removeBundle(String bundleHistoryId, Set staleIds) {
        // The reader view flag in Firebase is deleted only when the context and every link from
        // access token to organization ID are present; otherwise that step is skipped and the
        // local removal still runs.
        if (context != null
                && apiClient.getAccessTokenContainer() != null
                && apiClient.getAccessTokenContainer().getUserId() != null
                && apiClient.getApiContextStore() != null
                && apiClient.getApiContextStore().getApiContext() != null
                && apiClient.getApiContextStore().getApiContext().getSite() != null
                && apiClient.getApiContextStore().getApiContext().getSite().organizationId != null) {

            FirebaseManager instance = FirebaseManager.Companion.getInstance(context);
            String userId = apiClient.getAccessTokenContainer().getUserId();
            instance.deleteReaderViewFlag(bundleHistoryId, apiClient.getApiContextStore().getApiContext().getSite().organizationId, userId);
        }

        // Local files and database state go before the title itself is removed from the library.
        deleteBundleContent(bundleHistoryId);
        library.removeTitle(bundleHistoryId);
        --pendingDownloads;
        // Fires once per pass: with two stale bundles, pendingDownloads goes 2, 1, 0, and only the
        // removal reaching zero calls onBundlesFinished and clears hasNewBundles.
        if (hasNewBundles && pendingDownloads == 0) {
            notifyBundlesFinished(staleIds);
            hasNewBundles = false;
        }
    }

    private void setStartPending ( boolean startPending ) {
        this.startPending = startPending;
    }

    private void startContentService( Context context, Intent intent){
        // When keepRunning is false the service is started with startForegroundService, which on
        // Android obliges the started service to call startForeground promptly; otherwise a plain
        // startService is used.
        if (!ContentDownloadService.keepRunning)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    private void startServiceIfEnabled( Context context ){
        // Without pending download requests in the library the service is not started at all.
        if (!library.hasPendingDownloadRequests()) {
            return;
        }
        Intent serviceIntent = new Intent( context, ContentDownloadService.class );
        startContentService(context, serviceIntent);
    }

    /**
     * Begins a full update run unless there is no access token or a run is already busy, in which
     * case the call does nothing and listeners are not told.
     */
    public void startLibraryUpdate(boolean fullUpdate) {
        if (!apiClient.hasAccessToken()) {
            return;
        }
        if (isBusy()) {
            return;
        }

        notifyUpdateStarted();

        // Titles from every page of this run collect here until the last page arrives.
        pendingTitles = new ArrayList();
        // A full update pages from index 0 with 75 titles per request; otherwise pageStart is null
        // and requestTitles first asks for 5 titles from index 0.
        pageStart = fullUpdate ? "0" : null;
        requestTitles();
    }

    /** Deletes content specified by bundleId and chapterId */
    public void deleteChapterContent( String bundleId, String chapterId ) {
        File destination = null;

        // The chapter folder lives under the internal or the SD card content directory, whichever
        // the library records for this bundle.
        if (!library.isStoredOnSdCard( bundleId )) {
            destination = ContentBundle.childFile(contentDir, bundleId);
        } else {
            destination = ContentBundle.childFile(sdCardContentDir, bundleId);
        }

        File chapterDir = new File( destination, chapterId );
        // The last read location is cleared only when its exhibit file exists inside this
        // chapter's folder, so that is checked before the folder is deleted.
        ReadLocation lastReadLocation = library.getLastReadLocation( bundleId );
        boolean readerInChapter = lastReadLocation != null && lastReadLocation.exhibitId != null
                && new File(chapterDir, lastReadLocation.exhibitId ).exists();
        if (chapterDir.exists()) {
            // Refreshing the index after a recursive delete keeps the FileHelper's view of the
            // file system current.
            fileManager.deleteRecursively(chapterDir);
            fileManager.refreshIndex();
        }

        // Update chapter's background DB
        GraphNode chapterNode = library.getChapter( bundleId, chapterId );
        // State 0 is written for the chapter once its folder is gone.
        library.setDownloadState(chapterNode, 0 );

        // If the reader was in this chapter, clear last read location
        if (readerInChapter) {
            library.setLastReadLocation(bundleId, null);
        }
    }

    /**
     * Cancels both retrofit calls and stops the bundle loop without notifying library listeners;
     * abortUpdate does the same and also reports the update as finished.
     */
    void cancelPendingRequests() {
        if (titlesRequest != null) {
            titlesRequest.cancel();
            titlesRequest = null;
        }
        checkingBundles = false;
        if (bundlesRequest != null) {
            bundlesRequest.cancel();
            bundlesRequest = null;
        }
    }

    /**
     * Deletes content bundle.
     *
     * @param bundleId
     * @return if operation successful
     * @see ContentBundle#hasObservers()
     */
    public boolean deleteBundleContent( String bundleId ) {
        // Holds the openBundles lock for the whole deletion so no openBundle call can open this
        // bundle while its files are removed.
        synchronized (openBundles) {
            ContentBundle openBundle = (ContentBundle) openBundles.get(bundleId);
            if (openBundle != null) {
                // An open bundle still has observers, so nothing is deleted and false is returned.
                LogUtils.logError(TAG, "Content bundle still has observers: " + openBundle.describeObservers());
                return false;
            }

            Bundle bundle = library.getBundle(bundleId);
            if (bundle == null) {
                // Deletion needs a current bundle record; without one this throws rather than
                // returning false.
                throw new IllegalStateException("Must have a current bundle at this point, bundleHistoryId: " + bundleId);
            }

            // Files on the SD card are deleted only when that directory is writable; otherwise
            // they stay on the card while the database state below is still reset.
            if (!library.isStoredOnSdCard(bundleId)) {
                File destination = ContentBundle.childFile(contentDir, bundleId);
                if (destination.exists()) {
                    fileManager.deleteRecursively(destination);
                    fileManager.refreshIndex();
                }
            } else if (ExternalStorageUtils.isWritableDirectory( sdCardContentDir)) {
                // only remove the file if we are allowed to touch the card
                File destination = ContentBundle.childFile(sdCardContentDir, bundleId);
                if (destination.exists()) {
                    fileManager.deleteRecursively(destination);
                    fileManager.refreshIndex();
                }
            }

            GraphNode titleNode = library.getTitleObject(bundleId);
            // When the title has a content update bundle, the current bundle is switched before
            // the update data is cleared below.
            if (library.hasContentUpdateBundle(titleNode)) {
                library.switchCurrentBundle(bundleId, "client_library_contentUpdateBundle");
            }

            // Clear all content update data
            library.setContentUpdate(bundleId, null, null);

            // After the files are gone the title is marked as having no downloaded parts and as
            // stored internally, a download is requested for it, and its last read location is
            // cleared.
            library.setHasSomePartsDownloaded(titleNode, false);
            library.setStoreOnSdCard(titleNode, false);
            library.requestDownload(bundleId);
            library.setLastReadLocation(bundleId, null);

            return true;
        }
    }

    private final FileHelper fileManager;

    /**
     * Creates a new library manager
     * @param apiClient
     * @param library
     * @param contentDir the safe internal directory we store content in
     * @param sdCardContentDir the external sd card content dir
     * @param fileManager provides a mechanism for refreshing the file system (in particular important to do after a wholesale folder removal)
     */
    public LibraryManager( DalnotixApiClient apiClient,
                           Library library,
                           File contentDir,
                           File sdCardContentDir,
                           FileHelper fileManager) {
        // Nothing is loaded here; the context and update mode arrive later through start.
        this.apiClient = apiClient;
        this.library = library;
        this.contentDir = contentDir;
        this.sdCardContentDir = sdCardContentDir;
        this.fileManager = fileManager;
    }

    public void setRefreshCallback(RefreshCallback callback) {
        refreshCallback = callback;
    }

    /**
     * Checks for auto-downloadable titles in the given list and starts their downloads as
     * necessary.
     *
     * @param context
     * @param library the most recently loaded library, a cursor over a title list
     */
    public void queueAutoDownloads(Context context, GraphCursor library ) {
        // The parameter named library is a cursor over titles and hides the library field, so the
        // Library itself is reached through this.library below.
        int titleCount = library.getCount();
        GraphNode titleNode;
        String bundleHistoryId;
        for (int i = 0; i < titleCount; ++i) {
            titleNode = (GraphNode) library.readAs(i, GraphNode.class);
            if (titleNode == null) {
                continue;
            }
            // Titles without a current bundle are skipped.
            Bundle bundle = this.library.getCurrentBundle(titleNode);
            if (bundle == null) {
                continue;
            }
            bundleHistoryId = bundle.bundleHistoryId;
            // Only titles for which isDownloadComplete holds are considered, and those with an
            // update available are left alone; each remaining title gets a bundle download marked
            // as automatic.
            if (this.library.isDownloadComplete( bundleHistoryId)) {
                if (this.library.isUpdateAvailable( bundleHistoryId )) {
                    continue;
                }
                startBundleDownload(context, bundleHistoryId, true /* isAutoDownload */);
            }
        }
    }

    /**
     * Queues a download for an entire bundle to the queue maintained by {@link ContentDownloadService}.
     *
     * @param context
     * @param bundleHistoryId
     * @param isAutoDownload
     */
    public void startBundleDownload(Context context, String bundleHistoryId, boolean isAutoDownload) {
        // Each request to the service is an explicit intent with an action string and the bundle
        // history ID extra; this one also carries the auto-download flag.
        Intent intent = new Intent( context, ContentDownloadService.class );
        intent.setAction( "com.dalnotix.action.DOWNLOAD_BUNDLE" );
        intent.putExtra( "com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        intent.putExtra( "com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", isAutoDownload);
        startContentService(context, intent);
    }

    /**
     * Queues a download for a particular chapter.
     *
     * @param context
     * @param bundleHistoryId
     * @param chapterId
     */
    public void startChapterDownload( Context context, String bundleHistoryId, String chapterId ) {
        // Same as startBundleDownload but names a single chapter through the chapter ID extra.
        Intent intent = new Intent( context, ContentDownloadService.class );
        intent.setAction( "com.dalnotix.action.DOWNLOAD" );
        intent.putExtra( "com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        intent.putExtra( "com.dalnotix.CHAPTER_ID", chapterId);
        startContentService(context, intent);
    }

    /**
     * Convenience method to start a bundle download if there are no pending downloads.
     */
    public void startBundleDownloadIfIdle(Context context, String bundleHistoryId, boolean autoDownload) {
        // Any tracked download for the bundle, whatever its chapter or kind, counts as not idle.
        if (hasQueuedDownloads(bundleHistoryId)) {
            return;
        }
        // The intent comes from ContentDownloadService rather than being built here.
        Intent intent = ContentDownloadService.createUpdateContentIntent(context, bundleHistoryId, autoDownload );
        startContentService(context, intent);
    }

    /**
     * Queues a download for the TOC / skeleton for a bundle to the queue maintained by {@link ContentDownloadService}.
     *
     * @param context
     * @param bundleHistoryId
     */
    public void startTocDownload(Context context, String bundleHistoryId) {
        // Requests only the table of contents for the bundle, sharing the bundle history ID extra
        // with the other intents.
        Intent intent = new Intent( context, ContentDownloadService.class );
        intent.setAction( "com.dalnotix.action.DOWNLOAD_TOC" );
        intent.putExtra( "com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        startContentService(context, intent);
    }

    /**
     * One step of the bundle update loop: asks the library for its pending update requests and
     * either files a multiget for them or, when none remain, hands over to requestCollections.
     * requestBundleUpdates calls back here after each saved batch, so the loop runs until the
     * library reports an empty list.
     */
    void fetchBundlesToUpdate() {
        // Set before the asynchronous call so isBusy() stays true while the library collects
        // requests.
        checkingBundles = true;

        library.processAllUpdateRequests( new Library.ListCallback< List < Library.BundleUpdateRequest > >() {
            @Override
            public void onResult(List < Library.BundleUpdateRequest > requests ) {
                // A cancel or abort cleared checkingBundles while the library was working, so the
                // result is dropped.
                if (!checkingBundles) {
                    return;
                }
                if (requests.size() > 0) {
                    requestBundleUpdates( requests );
                } else {
                    // nothing left to process
                    if (bundlesRequest != null) {
                        // requestBundleUpdates clears bundlesRequest before saving a batch, so a
                        // batch still outstanding here would mean two loops ran at once.
                        throw new AssertionError("No outstanding bundle request should exist at this point");
                    }
                    checkingBundles = false;
                    // While titles are still being paged, titlesRequest keeps isBusy() true; the
                    // final titles page restarts the loop and collections are fetched when that
                    // run ends.
                    if (isBusy()) {
                        return; // a request for more titles is in flight
                    }
                    requestCollections();
                }
            }
        });
    }

    /**
     * Saves the organisation's collections once the titles are in, so that the index rebuild finds
     * each collection a title names; then rebuilds the indexes and announces the end. The request
     * stands in titlesRequest meanwhile, which keeps isBusy() true. A failure still rebuilds.
     */
    void requestCollections() {
        // Asks for collections from index 0 with a count of 75 and makes no further page request.
        titlesRequest = apiClient.getApiServiceWithLogging().getCollections(null, "0", 75);
        titlesRequest.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                // Clearing titlesRequest first lets isBusy() turn false before listeners hear that
                // the update finished.
                titlesRequest = null;
                if (response != null && response.body() != null) {
                    library.saveCollections((Collection) ((Response) response.body()).result);
                }
                library.rebuildIndexes(refreshCallback);
                notifyUpdateFinished();
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                // A failure that is not a cancellation goes through onResponse with a null
                // response, so indexes are still rebuilt; a call cancelled by abortUpdate or
                // cancelPendingRequests does neither.
                if (!call.isCanceled()) {
                    onResponse(call, null);
                }
            }
        });
    }

    /**
     * Fetches the bundles named by one batch of update requests in a single multiget call, saves
     * them through library.updateBundles and then calls fetchBundlesToUpdate for the next batch
     * while the loop is still active. Any failure, whether network or save, stops the whole update
     * and is reported to library listeners.
     */
    void requestBundleUpdates( List  requests ) {
        if (DEBUG) {
            Log.v(TAG, "Filing multiget request for bundles, batch size: " + requests.size() );
        }

        // The multiget query names its type as bundle, and the response is read back under the
        // same key below.
        MultiGetQuery query = new MultiGetQuery("bundle");

        Iterator it = requests.iterator();
        while (it.hasNext()) {
            Library.BundleUpdateRequest request = (Library.BundleUpdateRequest) it.next();
            query.addId(request.bundleId);
        }
        // Asks for every field name that ApiUtils derives from the Bundle class.
        query.addFields(ApiUtils.getFieldNamesFromClass(Bundle.class, null));

        bundlesRequest = apiClient.getApiServiceWithLogging().getBundles(query.getBody());
        bundlesRequest.enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                // Stops the loop and any titles request before reporting, so isBusy() is false
                // when listeners hear the failure.
                cancelPendingRequests();
                if (t instanceof HttpException) {
                    HttpException httpException = (HttpException) t;
                    // An HttpException is reported with its HTTP code and API status; other
                    // exceptions are wrapped, and a non-Exception Throwable is wrapped in an
                    // Exception first.
                    notifyHttpFailure(httpException.getHttpStatusCode(), httpException.getErrorResponse().status);
                } else if (t instanceof Exception) {
                    notifyFailure((Exception) t);
                } else {
                    notifyFailure(new Exception(t));
                }
            }

            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                // Cleared before the batch is saved so fetchBundlesToUpdate finds no outstanding
                // request when the library returns an empty list.
                bundlesRequest = null;
                Map bundleMap = (Map) ((Map) ((MultiGetResponse) response.body()).
                        result).get("bundle");
                // process results and update library in the db
                List bundles = new ArrayList();
                Object obj;
                for (Iterator it = bundleMap.values().iterator(); it.hasNext(); ) {
                    obj = ((Response) it.next()).result;
                    // Entries with no result or no s9id are left out of the save; a null title
                    // becomes an empty string.
                    if ((obj != null) && (((Bundle) obj).s9id != null)) {
                        if (((Bundle) obj).title == null) {
                            ((Bundle) obj).title = "";
                        }
                        bundles.add((Bundle)obj);
                    }
                }
                library.updateBundles( bundles, new Library.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        notifyUpdated();
                        // A cancel during the save leaves checkingBundles false, so no further
                        // batch is fetched.
                        if (checkingBundles) {
                            fetchBundlesToUpdate();
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        cancelPendingRequests();
                        notifyFailure(exception);
                    }
                });
            }
        });
    }

    /**
     * Starts the service with the update index intent for one bundle.
     */
    public void startDownloadSync( Context context, String bundleHistoryId ) {
        startContentService(context, ContentDownloadService.createUpdateIndexIntent( context, bundleHistoryId ));
    }

    /**
     * Scans the bundle's deque from the head and returns the first download whose chapter and
     * index flag both match, or null when the bundle has no queue.
     */
    DownloadState findDownload(String bundleHistoryId, String chapterId, boolean indexDownload) {
        Queue queue = (Queue) downloadQueues.get(bundleHistoryId);
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        Iterator<DownloadState> iter = queue.iterator();
        DownloadState download;
        while (iter.hasNext()) {
            download = iter.next();
            // TextUtils.equals treats two nulls as equal, so a null chapter ID matches the
            // bundle-level download; an index download never matches a query for a non-index one.
            if (TextUtils.equals(chapterId, download.chapterId) && (indexDownload == download.isIndex())) {
                return download;
            }
        }
        return null;
    }

    /**
     * Refreshes one title outside the paged run; it is skipped without a token or while another
     * run is busy.
     */
    public void requestTitle( String bundleHistoryId ) {
        if (!apiClient.hasAccessToken()) {
            return;
        }

        if (isBusy()) {
            return;
        }

        notifyUpdateStarted();

        // The single title request occupies titlesRequest, so isBusy() is true until the title has
        // been synced.
        titlesRequest = apiClient.getApiServiceWithLogging().getTitle( bundleHistoryId );
        if (DEBUG) {
            Log.v(TAG, "Making single title request for " + bundleHistoryId );
        }

        titlesRequest.enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                cancelPendingRequests();
                if (t instanceof HttpException) {
                    HttpException httpException = (HttpException) t;
                    notifyHttpFailure(httpException.getHttpStatusCode(), httpException.getErrorResponse().status);
                } else if (t instanceof Exception) {
                    notifyFailure((Exception) t);
                } else {
                    notifyFailure(new Exception(t));
                }
                // Phase listeners are reset after a failed single title request, as after a failed
                // titles page.
                resetListeners();
            }

            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                final Response result = (Response) response.body();
                // A null title text becomes an empty string before the title is synced.
                if (((Title) result.result).title == null) {
                    ((Title) result.result).title = "";
                }
                library.syncTitles( Arrays.asList( new Title[]{(Title) result.result} ), new Library.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // titlesRequest is cleared before the loop starts, so the end of the
                        // bundle loop can go on to requestCollections.
                        titlesRequest = null;
                        if (!checkingBundles) {
                            fetchBundlesToUpdate();
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        cancelPendingRequests();
                        notifyFailure(exception);
                    }
                });
            }
        });
    }

    /** Returns listeners notified by update conditions. */
    Collection getBundleUpdateListeners( String bundleHistoryId ) {
        // Returns a fresh set copied from the registry, so listeners may unregister while the
        // caller iterates over it.
        Collection list = new HashSet();

        Set
                set = (Set) bundleUpdateListeners.get( bundleHistoryId );
        if (set != null) {
            list.addAll( set );
        }

        return list;
    }

    /**
     * Returns the active download, or if none an empty download state for the bundle.
     *
     * @param bundleHistoryId
     * @return
     */
    public DownloadState getDownload( String bundleHistoryId ) {
        // With nothing queued, this falls back to createDownload for the bundle-level node, which
        // can return null when the library has no such node.
        Deque deque = (Deque) downloadQueues.get(bundleHistoryId);
        if (deque == null || deque.isEmpty()) {
            return createDownload( bundleHistoryId, null );
        } else {
            return (DownloadState) deque.peekFirst(); // highest priority item FIFO order
        }
    }

    /**
     * Retrieves DownloadState info for bundle and/or chapter node
     *
     * @param bundleHistoryId
     * @param chapterId
     * @return constructed DownloadState object
     */
    public DownloadState createDownload( String bundleHistoryId, String chapterId) {
        // A queued, non-index download for the same chapter is returned as is, so callers see its
        // live state rather than a copy built from the database.
        DownloadState download = findDownload( bundleHistoryId, chapterId, false);
        if (download != null) {
            return download;
        }

        GraphNode node;
        // A null chapter ID describes the bundle through its global asset node.
        if (chapterId == null) {
            node = library.getGlobalAsset( bundleHistoryId );
        } else {
            node = library.getChapter( bundleHistoryId, chapterId );
        }
        if (node == null) {
            return null;
        }

        // A missing download type reads as 0 and a missing auto-download flag as false.
        Long type = (Long) node.getByKeyName( "client_library_downloadType", Long.class);
        int t = type != null ? (int)type.longValue() : 0;

        Boolean triggered = (Boolean) node.getByKeyName( "client_library_triggeredByAutoDownload", Boolean.class);
        boolean isAuto = triggered != null ? triggered : false;
        download = new DownloadState( bundleHistoryId, chapterId, t, isAuto);
        download.setState( library.getDownloadState( node ) );
        // A nonzero request order in the library means the download is still waiting, even though
        // no DownloadState is queued here.
        download.setQueued( library.getDownloadRequestOrder( node ) != 0);

        // For state 600 the result also records whether the whole bundle has reached 600.
        if (download.getState() == 600) {
            download.setContentUpdateAllUnpacked( library.isFullyInState( bundleHistoryId, 600));
        }
        return download;
    }

    public File getSdCardContentDir() {
        return this.sdCardContentDir;
    }

    /**
     * Returns updates on last requested download.
     *
     * @param bundleHistoryId
     * @return
     */
    public DownloadState getLastDownload( String bundleHistoryId ) {
        // Returns the tail of the deque, the download queued most recently, or null when nothing
        // is queued; unlike getDownload it never builds one.
        Deque deque = (Deque) downloadQueues.get(bundleHistoryId);
        if (deque == null || deque.isEmpty()) {
            return null;
        } else {
            return (DownloadState) deque.peekLast(); // lowest priority item FIFO order
        }
    }

    public Library getLibrary() {
        return library;
    }


    /** Queued downloads. Key is bundleHistoryId, values are deques of download states. */
    private Map downloadQueues = new HashMap();

    /** Listeners for individual titles. Key is bundleHistoryId, case-sensitive. Values are sets of listeners. */
    private Map
            titleListeners = new HashMap();

    /**
     * Listeners for bundles and chapters. Key is built from bundleHistoryId and chapterId, case-sensitive.
     * Values are sets of listeners.
     */
    private Map
            bundleListeners = new HashMap();

    /**
     * Listeners for index downloads.
     * Key is bundleHistoryId, case-sensitive.
     */
    private Map autoDownloadListeners = new HashMap();

    /**
     * Receives the phases of a library run; only the finish callback is required, and it is also
     * called when abortUpdate stops a run.
     */
    public interface LibraryUpdateListener {
        /**
         * The entire library update has completed. Failure modes imply that this will not be
         * called.
         */
        public void onLibraryUpdateFinished();

        default void onLibraryUpdateStarted() {
        };

        default void onLibraryUpdated() {
        };

        default void onLibraryUpdateFailed(LibraryUpdateException failCause ) {
        };

    }

    /** Listeners for bundle updates. Key is bundleHistoryId, case-sensitive. Values are sets of listeners. */
    private Map bundleUpdateListeners = new HashMap();

    /**
     * Returns content update data listeners.
     */
    Collection getListeners( String bundleHistoryId, String chapterId, boolean isIndexDownload) {
        // Global listeners hear every event; index downloads add only the bundle's auto-download
        // listeners, while other downloads add the title's listeners and those keyed by bundle and
        // chapter. Gathering into one HashSet means a listener registered under several keys is
        // called once per event.
        Collection list = new HashSet();

        // global listeners
        list.addAll(globalListeners);

        if (isIndexDownload) {
            Set
                    set = (Set) autoDownloadListeners.get(bundleHistoryId);
            if (set != null) {
                list.addAll(set);
            }
        } else {
            // title-specific listeners
            Set
                    set = (Set) titleListeners.get(bundleHistoryId);
            if (set != null) {
                list.addAll(set);
            }

            // chapter- or asset-specific listeners
            set = (Set) bundleListeners.get(NotificationKeys.buildNotificationKey(bundleHistoryId, chapterId));
            if (set != null) {
                list.addAll(set);
            }
        }

        return list;
    }

    /**
     * Scans directories that match a content bundle and checks to see if any chapters are not in DOWNLOADED state
     * in the DB.  This handles the case where transient state and non-transient state do not match.
     *
     * @return counts of titles, upgraded titles, failures, migrated chapters and chapter folders
     */
    public ScanResult scanContentFolders() {
        int titleCount = 0;
        int upgradedCount = 0;
        int failedCount = 0;
        int migratedCount = 0;
        int fileCount = 0;
        // Walks only the SD card content directory; each subfolder named after a bundle history ID
        // the library knows is treated as a title.
        for (File potentialTitle : sdCardContentDir.listFiles()) {
            if (potentialTitle.isDirectory()) {
                String bundleHistoryId = potentialTitle.getName();
                Title title = library.getTitle( bundleHistoryId );
                if (title != null) {
                    ++titleCount;
                    GraphNode assetGlobal = library.getGlobalAsset( bundleHistoryId );
                    // A missing global asset reads as state -1, which falls through to the skip
                    // below.
                    int assetState = assetGlobal != null ? library.getDownloadState( assetGlobal ) : -1;
                    // State 0 means the folder exists but the database never recorded the bundle;
                    // the bundle is ingested from disk and the title is marked complete, stored on
                    // the SD card and partly downloaded. Any exception counts as a failure and
                    // skips the title's chapters.
                    if (assetState == 0) {
                        // this title needs to be marked done
                        try {
                            ContentBundle bundle = new ContentBundle( potentialTitle, bundleHistoryId, title.latestBundleId );
                            bundle.ingest();
                            // update global as complete
                            library.setDownloadState( assetGlobal, 1000 );
                            // mark the title as being on the SD card
                            GraphNode titleObject = library.getTitleObject( bundleHistoryId );
                            library.setStoreOnSdCard( titleObject, true );
                            // and mark it as having downloaded parts
                            library.setHasSomePartsDownloaded(titleObject, true);
                        }
                        catch (Exception e) {
                            LogUtils.logDebugWithThrowable( TAG, null, e );
                            ++failedCount;
                            continue;
                        }
                    } else if (assetState != 1000 ||
                                // bail if this is an internal storage item
                                !library.isStoredOnSdCard( bundleHistoryId )) {
                        continue;
                    }

                    // at this point the title must be an sd card one for us to move a chapter
                    // and we know it was either already downloaded or we've upgraded it
                    boolean wasChapterUpgraded = false;
                    // Each chapter folder the library owns counts toward fileCount, and those
                    // still at state 0 are set to 1000; for example, three folders with two owned
                    // and one of those at 0 give fileCount 2, migratedCount 1 and upgradedCount 1
                    // for that title.
                    for (File potentialChapter : potentialTitle.listFiles()) {
                        if (potentialChapter.isDirectory()) {
                            String chapterId = potentialChapter.getName();
                            if (library.ownsChapter( bundleHistoryId, chapterId )) {
                                ++fileCount;
                                if (library.getDownloadState( library.getChapter( bundleHistoryId, chapterId )) ==
                                        0) {
                                    // we can mark this as done
                                    library.setDownloadState( library.getChapter( bundleHistoryId, chapterId ),
                                            1000 );
                                    ++migratedCount;
                                    wasChapterUpgraded = true;
                                }
                            }
                        }
                    }
                    // upgradedCount grows by at most one per title, however many chapters were
                    // migrated.
                    if (wasChapterUpgraded) {
                        ++upgradedCount;
                    }
                }
            }
        }
        // Library listeners hear onLibraryUpdated once after the whole scan, even when nothing
        // changed.
        notifyUpdated();

        return new ScanResult(upgradedCount, titleCount, failedCount, migratedCount, fileCount);
    }

    public boolean hasQueuedDownloads(String bundleHistoryId) {
        // Counts both chapter and index downloads tracked for the bundle.
        Queue queue = (Queue) downloadQueues.get(bundleHistoryId);
        return queue != null && !queue.isEmpty();
    }

    /**
     * Listeners for global download tasks
     */
    private Set
            globalListeners = new HashSet();

    public boolean isBusy() {
        // True while titles or collections are being fetched, while the bundle loop runs, or while
        // a bundle multiget is outstanding.
        return titlesRequest != null || checkingBundles || bundlesRequest != null;
    }

    public interface PhaseListener {
        void onBundlesStarted(Set<String> bundleHistoryIds );
        void onBundlesFinished(Set<String> bundleHistoryIds );
        default void onReset() {
        };
    }

    /**
     * Created on the first addPhaseListener call and null until then, which is why each notify
     * method checks for null.
     */
    private List phaseListeners;


    /** Notifies phase listeners of a reset */
    private void resetListeners() {
        // Copied into a local before the null check so the loop sees the same list.
        List listeners = phaseListeners;
        if (listeners != null) {
            for (PhaseListener listener : (List<PhaseListener>) listeners) {
                listener.onReset();
            }
        }
    }

    private void notifyBundlesFinished(Set bundleHistoryIds) {
        List listeners = phaseListeners;
        if (listeners != null) {
            for (PhaseListener listener : (List<PhaseListener>) listeners) {
                listener.onBundlesFinished(bundleHistoryIds);
            }
        }
    }

    private void notifyBundlesStarted(Set bundleHistoryIds) {
        List listeners = phaseListeners;
        if (listeners != null) {
            for (PhaseListener listener : (List<PhaseListener>) listeners) {
                listener.onBundlesStarted(bundleHistoryIds);
            }
        }
    }

    public void abortUpdate() {
        // Clears the loop flag first so a processAllUpdateRequests result arriving later does not
        // start another batch.
        checkingBundles = false;

        if (bundlesRequest != null) {
            bundlesRequest.cancel();
            bundlesRequest = null;
        }

        if (titlesRequest != null) {
            titlesRequest.cancel();
            titlesRequest = null;
        }

        // Listeners are told the run finished even though it was cut short.
        for (Iterator it = libraryListeners.iterator(); it.hasNext(); ) {
            ((LibraryUpdateListener)it.next()).onLibraryUpdateFinished();
        }
    }

    /**
     * The end of a successful run, called by requestCollections after the indexes are rebuilt.
     */
    void notifyUpdateFinished() {
        if (DEBUG) {
            Log.v(TAG, "Library update finished");
        }

        for (Iterator it = libraryListeners.iterator(); it.hasNext(); ) {
            ((LibraryUpdateListener)it.next()).onLibraryUpdateFinished();
        }
    }

    void notifyUpdateStarted() {
        for (Iterator it = libraryListeners.iterator(); it.hasNext(); ) {
            ((LibraryUpdateListener)it.next()).onLibraryUpdateStarted();
        }
    }

    void notifyUpdated() {
        for (Iterator it = libraryListeners.iterator(); it.hasNext(); ) {
            ((LibraryUpdateListener)it.next()).onLibraryUpdated();
        }
    }

    /** Passed to listeners when a library update fails */
    public static class LibraryUpdateException extends Exception {
        public LibraryUpdateException(Throwable cause) {
            super(cause);
        }

        public LibraryUpdateException(String status) {
            super(status);
        }
    }

    void requestTitles() {
        int count;
        // A null pageStart means the short first page: 5 titles from index 0. Any other value
        // fetches 75 titles from that index, so with fullUpdate false the run asks for 5 from 0
        // and then 75 from each pageNext the API returns.
        String start = pageStart;
        if (start != null) {
            count = 75;
        } else {
            count = 5;
            start = "0";
        }
        // titlesRequest stays set across pages and is cleared only after the last page is synced,
        // keeping isBusy() true between requests.
        titlesRequest = apiClient.getApiServiceWithLogging().getTitles(start, count);
        if (DEBUG) {
            Log.v(TAG, "Making titles request, start index: " + start + ", batch count: " + count);
        }

        titlesRequest.enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                // Any failure ends the whole run, stops the bundle loop and resets phase listeners
                // after library listeners are told.
                cancelPendingRequests();
                if (t instanceof HttpException) {
                    HttpException httpException = ((HttpException) t);
                    notifyHttpFailure(httpException.getHttpStatusCode(), httpException.getErrorResponse().status);
                } else if (t instanceof Exception) {
                    notifyFailure((Exception) t);
                } else {
                    notifyFailure(new Exception(t));
                }
                resetListeners();
            }

            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                final Response page = (Response) response.body();

                // Each page adds to pendingTitles, so the stale-bundle check sees the titles of
                // every page, not only the last one.
                pendingTitles.addAll( (Collection) page.result );
                // On the last page the stale check runs on all collected titles, before that page
                // is synced.
                if (page.info.paging == null || !page.info.paging.moreResults) {
                    processTitles(pendingTitles);
                    pendingTitles.clear();
                }

                for (Title title : (List<Title>) page.result) {
                    if (title.title == null) {
                        title.title = "";
                    }
                }

                library.syncTitles((Collection) page.result, new Library.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Only the last page clears titlesRequest; for earlier pages the next
                        // requestTitles call replaces it.
                        if ((page.info.paging == null) ||
                                (!page.info.paging.moreResults)) {
                            titlesRequest = null;
                        }

                        // The bundle loop starts after the first synced page; if it is already
                        // running it picks up the new titles' update requests on its next step.
                        if (!checkingBundles) {
                            fetchBundlesToUpdate();
                        }

                        if ((page.info.paging != null) &&
                                (page.info.paging.moreResults)) {
                            // The next page starts at the API's pageNext value, and because
                            // pageStart is no longer null it asks for 75 titles.
                            pageStart = page.info.paging.pageNext;
                            requestTitles();
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        cancelPendingRequests();
                        notifyFailure( exception );
                    }
                });
            }
        });
    }



    public void resumePending( Context context ) {
        // Starts the service only if updateStartPending recorded pending work;
        // startServiceIfEnabled checks the library again before starting it.
        if( startPending ) {
            startServiceIfEnabled(context);
            setStartPending( false );
        }
    }

    public void updateStartPending(){
        // Records whether the library has pending download requests so a later resumePending can
        // start the service.
        setStartPending( library.hasPendingDownloadRequests() );
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable th ) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is never checked and
        // checked exceptions pass through undeclared; the declared return type lets callers write
        // throw rethrowUnchecked(t) so the compiler treats the call as ending the method.
        throw (T) th;
    }


    void notifyHttpFailure(int httpStatusCode, Response.Status apiStatus) {
        // Listeners get a LibraryUpdateException carrying only this message, not the original
        // HttpException.
        String msg = "Failed updating library, HTTP status: " + httpStatusCode + ", API status: " + apiStatus;
        if (DEBUG) {
            LogUtils.logError(TAG, msg);
        }
        LibraryUpdateException exception = new LibraryUpdateException(msg);
        for ( Iterator it = libraryListeners.iterator(); it.hasNext(); ) {
            ((LibraryUpdateListener)it.next()).onLibraryUpdateFailed(exception);
        }
    }

    void notifyFailure(Exception exception) {
        if (DEBUG) {
            LogUtils.logErrorWithThrowable(TAG, "Update failure", exception );
        }
        // The original exception becomes the cause of the LibraryUpdateException passed to
        // listeners.
        LibraryUpdateException ex = new LibraryUpdateException(exception);
        for ( Iterator it = libraryListeners.iterator(); it.hasNext(); ) {
            ((LibraryUpdateListener)it.next()).onLibraryUpdateFailed(ex);
        }
    }

    /**
     *
     * @param bundleHistoryId
     * @param listener
     * @return IMPORTANT -Whatever calls this must call releaseBundle
     *
     */
    /**
     * openBundle for callers that handle the LibraryException it throws; pair with releaseBundle.
     */
    public ContentBundle acquireContentBundle(String bundleHistoryId, ContentBundle.ContentBundleListener listener) throws LibraryException {
        // Declares LibraryException so callers must handle what openBundle can throw without
        // declaring it.
        return openBundle(bundleHistoryId, listener);
    }

    public ContentBundle openBundle(String bundleHistoryId, ContentBundle.ContentBundleListener listener) {
        try {
            synchronized (openBundles) {
                // A bundle already open is shared: the new listener is added as another observer
                // instead of opening the bundle again.
                ContentBundle openBundle = (ContentBundle) openBundles.get(bundleHistoryId);
                if (openBundle == null) {
                    Bundle bundleNode = library.getBundle(bundleHistoryId);
                    if (bundleNode == null) {
                        // There must be a current bundle or it shouldn't be openable.
                        throw new InvalidBundleHistoryIdException(bundleHistoryId, "We should have a current bundle at this point: bundleHistoryId=" + bundleHistoryId);
                    }
                    // must track whether we are on the SD card
                    boolean isStoredOnSdCard = library.isStoredOnSdCard(bundleHistoryId);

                    // Reading from the SD card needs readable content there; otherwise
                    // ExternalStorageNotReadyException is thrown before any file is touched.
                    if (isStoredOnSdCard && !ExternalStorageUtils.hasReadableContent(sdCardContentDir)) {
                        throw new ExternalStorageNotReadyException("Content is on sd card but it is not readable");
                    }
                    File bundleDir;
                    if (isStoredOnSdCard) {
                        bundleDir = ContentBundle.childFile(sdCardContentDir, bundleHistoryId);
                    } else {
                        bundleDir = ContentBundle.childFile(contentDir, bundleHistoryId);
                    }

                    // A missing folder on the SD card is reported as external storage not ready, a
                    // missing internal folder as a LibraryException.
                    if (!bundleDir.exists()) {
                        if (isStoredOnSdCard) {
                            throw new ExternalStorageNotReadyException("Content on sd card is missing");
                        }
                        throw new LibraryException("Content bundle dir does not exist: " + bundleDir.getAbsolutePath());
                    }
                    openBundle = new ContentBundle(bundleDir, bundleHistoryId, bundleNode.s9id);
                    try {
                        openBundle.open();
                        // A content graph that needs an upgrade is upgraded here, which requires a
                        // writable SD card when the bundle is stored there.
                        if (openBundle.needsUpgrade()) {
                            if (isStoredOnSdCard && !ExternalStorageUtils.isWritableDirectory( sdCardContentDir)) {
                                throw new ExternalStorageNotReadyException("Unable to upgrade content graph: sd card not writable");
                            }
                            Log.v(TAG, "Content graph needs upgrade");
                            openBundle.startUpgrade();
                        }
                    } catch (InvalidOperationException e) {
                        // Database errors while opening are wrapped as LibraryException with a
                        // null message.
                        throw new LibraryException(null, e);
                    } catch (CorruptDatabaseException e) {
                        throw new LibraryException(null, e);
                    }

                    // Only a bundle opened with a listener is kept in openBundles; one opened
                    // without a listener is not shared with later callers.
                    if (listener != null) {
                        openBundles.put( bundleHistoryId, openBundle);
                    }
                }
                // Every caller, new or sharing, is added as an observer; releaseBundle closes the
                // bundle once the last observer is removed.
                openBundle.addObserver(listener);
                return openBundle;
            }
        } catch (Throwable t) {
            // Every Throwable, checked or not, is rethrown unchanged from this method, which
            // declares no exceptions.
            throw rethrowUnchecked(t);
        }
    }

    /** Listeners for content updates. */
    private final Set contentUpdateListeners = Collections.newSetFromMap(new ConcurrentHashMap());

    /**
     * Receives the results of content update checks; returning true from onStopContentUpdateCheck
     * lets pruneContentUpdateListeners drop the listener.
     */
    public interface ContentUpdateListener {
        /**
         * @param bundleHistoryId
         * @param bundleIds
         */
        public void onContentUpdateFound( String bundleHistoryId, List<com.dalnotix.s9object.BundlePart> bundleIds);

        default void onError(Throwable t) {
        }

        /**
         * @return Whether to remove this listener
         */
        public boolean onStopContentUpdateCheck();

        default  void onStart(boolean isContentUpdate) {
        }
    }

    void notifyError (Throwable t) {
        for ( Iterator it = contentUpdateListeners.iterator(); it.hasNext();) {
            ContentUpdateListener listener = (ContentUpdateListener)it.next();
            // Each listener is called inside its own try block, so one that throws is logged and
            // the rest are still notified.
            try {
                listener.onError(t);
            } catch (Exception e) {
                Log.w(TAG, null, e);
            }
        }
    }

    void notifyContentUpdateFound( String bundleHistoryId, List bundleIds) {
        for ( Iterator it = contentUpdateListeners.iterator(); it.hasNext(); ) {
            ContentUpdateListener listener = (ContentUpdateListener)it.next();
            try {
                // Passes the same list to every listener.
                listener.onContentUpdateFound( bundleHistoryId, bundleIds );
            } catch (Exception e) {
                Log.w(TAG, null, e);
            }
        }
    }

    void notifyStart (boolean isContentUpdate) {
        for ( Iterator it = contentUpdateListeners.iterator(); it.hasNext();) {
            ContentUpdateListener listener = (ContentUpdateListener)it.next();
            try {
                listener.onStart(isContentUpdate);
            } catch (Exception e) {
                Log.w(TAG, null, e);
            }
        }
    }

    /**
     * Prunes listeners that have desires to be removed.  Includes listeners that have thrown exceptions.
     */
    void pruneContentUpdateListeners() {
        // Iterator removal works here because the set is backed by a ConcurrentHashMap; a listener
        // that throws while being asked is logged and removed as well.
        for (Iterator it = contentUpdateListeners.iterator(); it.hasNext(); ) {
            ContentUpdateListener listener = (ContentUpdateListener)it.next();
            try {
                if (listener.onStopContentUpdateCheck()) {
                    it.remove();
                }
            } catch (Exception e) {
                Log.w(TAG, null, e);
                it.remove();
            }
        }
    }

    /**
     * Removes the queued download matching the task and marks it as no longer queued.
     *
     * @param task
     * @return the removed download, or null if none matched
     */
    private DownloadState removeMatchingDownload(DownloadTask task) {
        // Removes the first download in the bundle's deque whose chapter and index flag match the
        // task, marks it not queued, and deletes the deque once empty, so hasQueuedDownloads turns
        // false after the last download ends.
        Deque deque = (Deque) downloadQueues.get(task.bundleHistoryId);
        DownloadState match = null;
        if (deque == null) {
            return null;
        }
        for (DownloadState download : (Deque<DownloadState>) deque) {
            // The match uses the same chapter and index test as findDownload.
            if (TextUtils.equals(task.chapterId, download.chapterId) && task.isIndex() == download.isIndex()) {
                match = download;
                break;
            }
        }
        if (match != null) {
            deque.remove(match);
            match.setQueued(false);
            if (deque.isEmpty()) {
                downloadQueues.remove(task.bundleHistoryId);
            }
        }
        return match;
    }

    /**
     * Handles data related to downloads that have been cancelled
     *
     * @param task
     */
    void handleDownloadCancelled(DownloadTask task) {
        // A cancelled task that no tracked download matches is ignored, and its listeners are not
        // told.
        DownloadState download = removeMatchingDownload(task);
        if (download == null) {
            return;
        }

        download.setQueued(false);
        // A cancelled download goes back to state 0; a listener that throws is logged and the
        // others still run.
        download.setState(0);
        for (DownloadListener
                     listener : (Collection<DownloadListener>) getListeners(task.bundleHistoryId, task.chapterId, task.isIndex())) {
            try {
                listener.onDownloadCancelled( download);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "DownloadListener threw exception", e);
            }
        }
    }

    /**
     * Listens for the execution of individual update calls.
     *
     * @param bundleHistoryId
     * @param listener
     */
    public void addBundleUpdateListener(String bundleHistoryId, BundleUpdateListener listener ) {
        // A null listener is ignored; a set is created the first time a bundle gets a listener.
        if (listener == null) {
            return;
        }

        Set
                set = (Set) bundleUpdateListeners.get( bundleHistoryId );
        if (set == null) {
            set = new HashSet();
            bundleUpdateListeners.put( bundleHistoryId, set );
        }
        set.add( listener );
    }

    /**
     * Handles data related to downloads that have failed (general errors)
     *
     * @param task
     */
    void handleDownloadFailed(DownloadTask task) {
        DownloadState download = removeMatchingDownload(task);
        if (download == null) {
            return;
        }

        download.setQueued(false);
        // The failed download keeps the task's final state and error, which listeners read from
        // the DownloadState passed to them.
        download.setState(task.getState());
        download.setError(task.getError());

        for ( DownloadListener listener : (Collection<DownloadListener>) getListeners(task.bundleHistoryId, task.chapterId, task.isIndex())) {
            try {
                listener.onDownloadFailed( download);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "DownloadListener threw exception", e);
            }
        }
    }

    public void addContentUpdateListener(ContentUpdateListener listener) {
        contentUpdateListeners.add(listener);
    }

    /**
     * Handles data related to downloads that have already finished.
     *
     * @param task
     */
    void handleDownloadFinished(DownloadTask task ) {
        // The tracked download is removed first; with none tracked, only a completed type 1 task
        // goes on to the bundle update listeners and every other task is ignored.
        final DownloadState download = removeMatchingDownload(task);

        /*
         * Without a tracked download, bundle update listeners are notified for type 1 tasks.
         */
        if (download == null && task.type == 1 && task.isCompleted()) {
            for (BundleUpdateListener listener : (Collection<BundleUpdateListener>) getBundleUpdateListeners(task.bundleHistoryId)) {
                try {
                    listener.onBundleUpdated( task.bundleHistoryId );
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable(TAG, "BundleUpdateListener threw exception", e);
                }
            }

            return;
        } else if (download == null) {
            return;
        }

        download.setQueued(false);
        download.setState(task.getState());
        for ( DownloadListener listener : (Collection<DownloadListener>) getListeners(task.bundleHistoryId, task.chapterId, task.isIndex())) {
            try {
                listener.onDownloadFinished( download);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "DownloadListener threw exception", e);
            }
        }
    }

    public void addGlobalListener( DownloadListener listener ) {
        // A null listener is ignored so the event loops need no null checks.
        if (listener == null) {
            return;
        }
        globalListeners.add(listener);
    }

    /**
     * Handles data related to downloads whose progress has advanced, or paused.
     *
     * @param task
     */
    void handleDownloadProgress(DownloadTask task ) {
        // Progress updates the tracked download in place without removing it; progress for a
        // download that is not queued is dropped.
        DownloadState download = findDownload(task.bundleHistoryId, task.chapterId, task.isIndex() );
        if (download == null) {
            return;
        }

        download.setState(task.getState());
        download.setProgress(task.getProgress());
        download.setMaxProgress( task.getExpectedSize());
        download.setPaused( task.isPaused());
        download.setError(task.getError());

        // Also records whether the whole bundle has reached state 600, which createDownload checks
        // only for downloads in that state.
        download.setContentUpdateAllUnpacked(library.isFullyInState(task.bundleHistoryId,
                600));

        // Stamps the download with the time of this update before listeners run.
        download.touchLastUpdateTime();
        for ( DownloadListener listener : (Collection<DownloadListener>) getListeners(task.bundleHistoryId, task.chapterId, task.isIndex())) {

            try {
                listener.onDownloadProgress(download);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "DownloadListener threw exception", e);
            }
        }
    }

    /**
     * Listeners for individual titles.
     * @param bundleHistoryId
     * @param listener
     */
    public void addTitleListener( String bundleHistoryId, DownloadListener listener ) {
        // Title listeners hear every non-index download of the bundle, whatever its chapter.
        if (listener == null) {
            return;
        }
        Set
                set = (Set) titleListeners.get( bundleHistoryId );
        if (set == null) {
            set = new HashSet();
            titleListeners.put( bundleHistoryId, set );
        }
        set.add( listener );
    }

    /**
     * Handles data related to downloads that get queued
     *
     * @param task
     */
    @SuppressWarnings( "ResultOfMethodCallIgnored")
    void handleDownloadQueued(DownloadTask task ) {
        // Creates the bundle's deque on first use; put runs either way, which is harmless for an
        // existing deque.
        Deque deque = (Deque) downloadQueues.get(task.bundleHistoryId);
        if (deque == null) {
            deque = new LinkedList();
        }
        downloadQueues.put(task.bundleHistoryId, deque);

        // The task's prefetch flag becomes the download's auto-download flag, and index tasks are
        // marked so findDownload and removeMatchingDownload keep them apart from chapter
        // downloads.
        DownloadState download = new DownloadState(task.bundleHistoryId, task.chapterId, task.type, task.prefetch);
        if (task.isIndex()) {
            download.setIndex(true);
        }
        download.setState(task.getState());
        download.setQueued(true);

        // offer appends to the tail, so the head is the oldest queued download and the tail the
        // newest.
        deque.offer(download);

        // Unlike the other handlers, these listener calls are not wrapped in try blocks, so an
        // exception from a listener reaches the caller.
        for (DownloadListener listener : (Collection<DownloadListener>) getListeners(task.bundleHistoryId, task.chapterId, task.isIndex())) {
            listener.onDownloadQueued(download);
        }
    }

    /**
     * Listeners for individual bundles and assets
     * @param bundleHistoryId
     * @param chapterId
     * @param listener
     */
    public void addBundleListener(String bundleHistoryId, String chapterId, DownloadListener listener ) {
        if (listener == null) {
            return;
        }
        // The key is built from bundle and chapter the same way getListeners looks it up, so the
        // two stay in step.
        String key = NotificationKeys.buildNotificationKey(bundleHistoryId, chapterId);
        Set
                set = (Set) bundleListeners.get( key );
        if (set == null) {
            set = new HashSet();
            bundleListeners.put( key, set );
        }
        set.add( listener );
    }

    /**
     * Handles content update downloads that have been unpacked
     *
     * @param task
     */
    void handleUpdateUnpacked(DownloadTask task) {
        // The unpacked download leaves the queue and is marked paused with the task's state.
        DownloadState download = removeMatchingDownload(task);
        if (download == null) {
            return;
        }

        download.setQueued(false);
        download.setState(task.getState());
        // Listeners hear onUpdateUnpacked only once the whole bundle has reached state 600; until
        // then the download is updated but nobody is told.
        download.setPaused(true);

        // upgrade fully on the disk - update callback
        if (library.isFullyInState(task.bundleHistoryId, 600)) {
            download.setContentUpdateAllUnpacked(true);

            // Listeners are looked up as for a non-index download, whatever kind the task is.
            for (DownloadListener listener : (Collection<DownloadListener>) getListeners(task.bundleHistoryId, task.chapterId, false)) {
                try {
                    listener.onUpdateUnpacked( download );
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable(TAG, "DownloadListener threw exception", e);
                }
            }
        }
    }

    public void addLibraryListener(LibraryUpdateListener listener) {
        libraryListeners.add(listener);
    }

    public void releaseBundle(ContentBundle bundle, ContentBundle.ContentBundleListener listener) {
        // A null bundle is rejected before the lock is taken.
        if (bundle == null) {
            throw new IllegalArgumentException("Can't release a null bundle");
        }
        synchronized (openBundles) {
            ContentBundle openBundle = (ContentBundle) openBundles.get(bundle.getIdentifier());
            // The bundle must be the very instance stored in openBundles, and the listener must be
            // one of its observers; otherwise IllegalArgumentException is thrown and nothing
            // changes.
            if (openBundle != bundle) {
                throw new IllegalArgumentException("Not the same bundle for observer");
            }
            if (!openBundle.hasObserver(listener)) {
                throw new IllegalArgumentException("The observer is not observing");
            }
            openBundle.removeObserver(listener);
            // When the last observer leaves, the bundle is closed and dropped from the map, which
            // lets deleteBundleContent proceed for it.
            if (!openBundle.hasObservers()) {
                openBundle.close();
                openBundles.remove(bundle.getIdentifier());
            }
        }
    }

    public void addPhaseListener(PhaseListener observer) {
        // Listeners are kept in a list, so adding the same one twice makes it hear each phase
        // twice.
        if (phaseListeners == null) {
            phaseListeners = new ArrayList();
        }
        phaseListeners.add( observer );
    }

    /** Clear out all download requests */
    void clearDownloads() {
        // Forgets all tracked downloads without notifying listeners or telling the service.
        downloadQueues.clear();
    }

    public void addAutoDownloadListener(String bundleHistoryId, DownloadListener listener ) {
        // Auto-download listeners are keyed by bundle only and are the only keyed listeners
        // getListeners uses for index downloads.
        if (listener == null) {
            return;
        }

        Set
                set = (Set) autoDownloadListeners.get( bundleHistoryId );
        if (set == null) {
            set = new HashSet();
            autoDownloadListeners.put( bundleHistoryId, set );
        }
        set.add( listener );
    }

    /**
     * Removes all bundle update listeners that match the given listener.
     *
     * @param listener
     */
    public void removeBundleUpdateListener(BundleUpdateListener listener) {
        Object key;
        Set set;
        // Iterates over a copy of the keys so entries can be removed from the map inside the loop.
        for (Object o : bundleUpdateListeners.keySet().toArray()) {
            key = o;
            set = (Set) bundleUpdateListeners.get( key );
            set.remove( listener );
            if (set.isEmpty()) {
                bundleUpdateListeners.remove( key );
            }
        }
    }

    /**
     * Goes through the matched titles and begins an update
     * @param titles
     */
    public void resumeDownloads( Context androidContext, GraphCursor titles) {
        if (titles != null) {
            int titleCount = titles.getCount();
            GraphNode titleNode;
            String bundleHistoryId;
            for (int i = 0; i < titleCount; ++i) {
                titleNode = (GraphNode) titles.readAs(i, GraphNode.class);
                if (titleNode == null) {
                    continue;
                }
                // The title's s9id is used as its bundle history ID.
                bundleHistoryId = (String)titleNode.getByKeyName("s9id", String.class);
                DownloadState info = createDownload( bundleHistoryId, null /* chapterId */ );
                // Only titles whose whole bundle has reached state 600 get an apply-update
                // request, passing on the download's auto-download flag.
                if (info != null && library.isFullyInState( info.bundleHistoryId, 600)) {
                    startBundleUpdate(androidContext, bundleHistoryId, info.prefetch);
                }
            }
        }
    }

    public void removeContentUpdateListener(ContentUpdateListener listener) {
        contentUpdateListeners.remove( listener );
    }

    public void startBundleUpdate( Context context, String bundleHistoryId, boolean autoDownload ) {
        // Starts the service with the apply-update intent for one bundle.
        startContentService(context, ContentDownloadService.createApplyUpdateIntent( context, bundleHistoryId, autoDownload ));
    }

    public void cancelAllDownloads( Context context ) {
        Intent intent = new Intent( context, ContentDownloadService.class );
        // The cancel-all action carries no extras.
        intent.setAction( "com.dalnotix.action.CANCEL_ALL" );
        startContentService(context, intent);
    }


    /**
     * Removes the listener from every registry that holds DownloadListeners, dropping keys whose
     * sets become empty; bundle update and content update listeners have their own removal
     * methods.
     */
    public void removeListener(DownloadListener listener) {
        globalListeners.remove(listener);

        // Each registry's keys are copied to an array first so entries can be removed while
        // looping.
        Object[] array = titleListeners.keySet().toArray();
        Object key;
        Set set;
        for (int i = 0; i < array.length; ++i) {
            key = array[ i ];
            set = (Set) titleListeners.get( key );
            set.remove( listener );
            if (set.isEmpty()) {
                titleListeners.remove( key );
            }
        }

        array = autoDownloadListeners.keySet().toArray();
        for (int i = 0; i < array.length; ++i) {
            key = array[ i ];
            set = (Set) autoDownloadListeners.get( key );
            set.remove( listener );
            if (set.isEmpty()) {
                autoDownloadListeners.remove( key );
            }
        }

        array = bundleListeners.keySet().toArray();
        for (int i = 0; i < array.length; ++i) {
            key = array[ i ];
            set = (Set) bundleListeners.get( key );
            set.remove( listener );
            if (set.isEmpty()) {
                bundleListeners.remove( key );
            }
        }
    }

    public void cancelAllDownloadsThen( Context context, final Runnable runnable) {
        final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        // The receiver is one-shot: it runs the callback when the completion broadcast arrives and
        // then unregisters itself.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.dalnotix.action.CANCEL_ALL_DOWNLOAD_COMPLETE".equals( intent.getAction() )) {
                    runnable.run();
                    broadcaster.unregisterReceiver( this );
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction( "com.dalnotix.action.CANCEL_ALL_DOWNLOAD_COMPLETE" );
        // The receiver is registered before the cancel request is sent, so the completion
        // broadcast cannot arrive before anyone is listening.
        broadcaster.registerReceiver( receiver, filter );
        cancelAllDownloads( context );
    }

    public void removeLibraryListener(LibraryUpdateListener listener) {
        libraryListeners.remove(listener);
    }

    public void cancelDownload( Context context, String bundleHistoryId, String chapterId) {
        // Asks the service to cancel one download; the chapter ID extra may be null.
        Intent intent = new Intent( context, ContentDownloadService.class );
        intent.setAction( "com.dalnotix.action.CANCEL" );
        intent.putExtra( "com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        intent.putExtra( "com.dalnotix.CHAPTER_ID", chapterId);
        startContentService(context, intent);
    }

    public void removePhaseListener( PhaseListener listener ) {
        // Does nothing when no phase listener was ever added.
        if (phaseListeners != null) {
            phaseListeners.remove( listener );
        }
    }

    public void start (Context context, Library.SortField2 updateMode) {
        // Only the first context is kept, while the update mode is replaced on each call; the run
        // started here is incremental and begins with the short first page.
        if (this.context == null) {
            this.context = context;
        }
        this.updateMode = updateMode;
        startLibraryUpdate(false);
    }

    /**
     * Passed through to library.rebuildIndexes at the end of each update run.
     */
    public interface RefreshCallback {
        void onRefreshed();
    }
}
