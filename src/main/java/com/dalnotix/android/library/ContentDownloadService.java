/*
 * Queues and runs content downloads for library bundles: chapter tasks, a bundle-level (TOC) task
 * that acts as their parent, and a search index task per bundle. onStartCommand routes each intent
 * action to a method that reads the library's records, builds tasks, links children to a parent
 * BundleDownloadTask, puts them in a priority queue and calls processQueue. processQueue hands
 * tasks to two DownloadThread workers when a connection exists and storage is not low; otherwise
 * it marks them paused with an error. Workers report back through the DownloadCallback methods,
 * which repost onto the main looper, so the queue and library are touched on the main thread. When
 * the queue drains, the service stops itself unless keepRunning is set.
 */
package com.dalnotix.android.library;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.analytics.EventLogger;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.android.utils.UpdateCheckIds;
import com.dalnotix.commons.EventIdGenerator;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;
import app.prefs.UserProfile;
import app.sync.CsoSyncManager;
import app.sync.ScopeType;
import api.service.DalnotixApiClient;
import graph.GraphCursor;
import graph.GraphNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Implements DownloadThread.DownloadCallback so that both worker threads can report progress,
 * completion, failure, cancellation, removal and idleness back to this service.
 */
public class ContentDownloadService extends Service implements DownloadThread.DownloadCallback {

    protected static final String TAG = "ContentDownloadService";

    /**
     * Read only by processQueue in this class. When false, an empty queue releases the wake lock
     * and stops the service.
     */
    public static boolean keepRunning;

    private AppServices appComponent;
    protected LibraryManager libraryManager;
    private UserProfile apiContextProvider;
    private DalnotixApiClient downloadSettings;
    private CsoSyncManager updateTracker;
    private EventLogger analytics;

    private Library library;
    /**
     * Both threads are created and started in initComponents. dispatchDownload treats a thread
     * whose isCancelled() is true as free, and onThreadIdle cancels a thread once it reports idle.
     */
    private DownloadThread[] downloadThreads = new DownloadThread[2];
    private ConnectivityManager connectivityManager;
    private NotificationManager notificationManager;
    private BaseDownloadNotifier notificationHelper;
    private PowerManager.WakeLock wakeLock;

    private Handler mainHandler;
    private ConnectivityReceiver connectivityReceiver;
    private StorageReceiver storageReceiver;
    /**
     * Cleared while the device reports low storage and restored when storage is OK. While false,
     * processQueue pauses tasks with error 40 instead of dispatching them.
     */
    private boolean networkAllowed;
    /**
     * Ordered by PriorityComparator, with an initial capacity of 11. A task stays here from
     * enqueue until removeFromQueue; tasks paused by an offline failure also stay.
     */
    private Queue<DownloadTask> pendingDownloads = new PriorityQueue<>(11, new PriorityComparator());

    private final IBinder binder = new LocalBinder();

    /**
     * Has no members. onBind returns the single instance.
     */
    public class LocalBinder extends Binder {}

    /**
     * Reacts only to connectivity changes that leave a connection up, retrying the whole queue.
     * Losing the connection does nothing here; the paused state comes from processQueue or
     * onDownloadFailed.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtils.isConnected(connectivityManager)) {
                    processQueue();
                }
            }
        }
    }

    /**
     * Low storage blocks dispatch by clearing networkAllowed. An OK broadcast reprocesses the
     * queue only if the flag was cleared, so repeated OK broadcasts do not dispatch again.
     */
    private class StorageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                networkAllowed = false;
            } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)
                    && networkAllowed == false) {
                networkAllowed = true;
                processQueue();
            }
        }
    }

    /**
     * Lower priority values sort first, e.g. priorities 2 and 5 give -3, so the task with 2 comes
     * first. Ties fall back to the bytesDownloaded field, which enqueue fills with the enqueue
     * time in milliseconds, so the earlier task wins.
     */
    private class PriorityComparator implements Comparator<DownloadTask> {
        public int comparePriority(DownloadTask o1, DownloadTask o2) {
            int priority1 = o1.getPriority();
            int priority2 = o2.getPriority();

            if (priority1 == priority2) {
                long time1 = o1.getBytesDownloaded();
                long time2 = o2.getBytesDownloaded();
                return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
            } else {
                return priority1 - priority2;
            }
        }

        @Override
        public int compare(DownloadTask o1, DownloadTask o2) {
            return comparePriority(o1, o2);
        }

    }

    /**
     * Queues one chapter. When no TOC task for the bundle is pending, it also builds the bundle
     * task and queues the bundle's search index under it, then dispatches. Silently does nothing
     * for a null chapter id, a chapter already pending, or a missing chapter record.
     */
    private void startDownload(String bundleHistoryId, String chapterId, int type,
            boolean autoDownload, boolean updating) {

        // Runs before the null check, so the foreground mode changes even when nothing gets
        // queued.
        setUpdating(updating);

        if (chapterId == null) {
            return;
        }

        DownloadTask task = new DownloadTask(bundleHistoryId, chapterId, type, autoDownload);

        // A pending TOC task for the same bundle becomes the parent. A pending task for the same
        // chapter makes the call a no-op. The loop continues after finding the TOC, so a later
        // duplicate is still caught.
        for (DownloadTask pending : pendingDownloads) {
            if (pending.bundleHistoryId.equals(bundleHistoryId)) {
                if (pending.isToc()) {
                    task.setParentTask((BundleDownloadTask) pending);
                } else if (chapterId.equals(pending.chapterId)) {
                    return;
                }
            }
        }

        GraphNode record = library.getChapter(bundleHistoryId, chapterId);

        if (record == null) {
            return;
        }
        task.updateState(library.getDownloadState(record));

        // A record in state 1000 stops a regular (type 0) request. A type 1 request resets it to 0
        // so the chapter is fetched again.
        if (task.getState() == 1000) {
            if (type != 1) {
                return;
            }
            task.updateState(0);
        }

        String currentBundleId = null;
        String currentBundlePartId = null;
        // Type 0 takes the ids of the bundle currently in use; type 1 takes the ids of the
        // content-update bundle. Any other type throws before anything is queued.
        switch (type) {
            case 0:
                currentBundleId = library.getCurrentBundleId(task.bundleHistoryId);
                currentBundlePartId = library.getBundlePartId(task.bundleHistoryId,
                        task.chapterId);
                break;
            case 1:
                currentBundleId = library.getContentUpdateBundleId(task.bundleHistoryId);
                currentBundlePartId = library.getPartId(task.bundleHistoryId, task.chapterId);
                break;
            default:
                throw new IllegalArgumentException("Unknown content download type: " + type);

        }

        task.setBundleId(currentBundleId);
        task.setDeviceBundlePartId(currentBundlePartId);

        // When the scan found no pending TOC parent, a bundle task is built. It is enqueued only
        // if its state is not 1000, but it always becomes the parent, so the chapter has a task to
        // register in.
        if (task.chapterId != null && task.getParentTask() == null) {
            BundleDownloadTask tocTask = newBundleDownload(bundleHistoryId, currentBundleId, type,
                    autoDownload, null);

            if (tocTask.getState() != 1000) {
                if (type == 0) {
                    Bundle tocBundle = library.getBundle(bundleHistoryId);
                    tocTask.setBundle(tocBundle);
                }

                GraphNode assetNode = library.getGlobalAsset(task.bundleHistoryId);
                if (assetNode != null) {
                    library.enqueueDownload(assetNode, type, autoDownload);
                }
                enqueue(tocTask);
            }
            task.setParentTask(tocTask);

            // Passes the new bundle task so the index task attaches to it. queueBundle returns
            // early if an index task for this bundle is already pending.
            queueBundle(bundleHistoryId, 0, autoDownload, tocTask);
        }
        // The parent is non-null here, coming either from the scan or from the block above.
        task.getParentTask().getItems().add(task);
        library.enqueueDownload(record, type, autoDownload);

        enqueue(task);

        processQueue();
    }

    /**
     * Queues the search index download for a bundle, attached to the given TOC task or to a
     * newly created one.
     */
    private void queueBundle(String bundleHistoryId, int type, boolean autoDownload,
            BundleDownloadTask tocTask) {
        // Keeps at most one pending index task per bundle.
        for (DownloadTask pending : pendingDownloads) {
            if (pending.bundleHistoryId.equals(bundleHistoryId)) {
                if (pending.isIndex()) {
                    return;
                }
            }
        }

        DownloadTask task = new SearchIndexDownloadTask(bundleHistoryId, type, autoDownload);
        GraphNode record = library.getIndexAsset(bundleHistoryId);
        if (record == null) {
            return;
        }

        task.updateState(library.getDownloadState(record));

        // State 1000 stops only type 0. Types 1 and 2 (2 comes from UPDATE_INDEX) reset the state
        // to 0 and download again.
        if (task.getState() == 1000) {
            if (type == 0) {
                return;
            }
            task.updateState(0);
        }

        // Requires findBundle to return a bundle, because its s9id and revision are read directly
        // below.
        Bundle bundle = findBundle(bundleHistoryId, type);

        // Null when called for UPDATE_INDEX. The bundle task built then serves only as a parent
        // holder and is not enqueued.
        if (tocTask == null) {
            tocTask = newBundleDownload(bundleHistoryId, bundle.s9id, type, autoDownload, null);
        }

        task.setParentTask(tocTask);
        task.setBundleId(bundle.s9id);
        task.setIndex(bundle.revision);

        task.getParentTask().getItems().add(task);
        library.enqueueDownload(record, type, autoDownload);
        enqueue(task);
        processQueue();
    }

    /**
     * Rebuilds the queue from persisted download requests when the service is created. Records are
     * grouped by bundleHistoryId: the first record of a bundle creates its bundle task, and later
     * records attach to it as children. A bundle task is enqueued only when a TOC record (no
     * chapter id, not an index) is read. For chapter and index records it acts only as the parent.
     */
    private void restoreScheduledDownloads() {
        GraphCursor records = library.getDownloadRequests();
        if (records == null) {
            return;
        }
        // An empty cursor is closed before returning. A null cursor has nothing to close.
        if (records.getCount() == 0) {
            records.close();
            return;
        }

        Map<String, BundleDownloadTask> downloadsByBundle = new HashMap<>();
        BundleDownloadTask b;

        int count = records.getCount();
        LogUtils.logDebug(TAG, "Adding " + count + " scheduled downloads");

        for (int i = 0; i < count; i++) {
            GraphNode r = (GraphNode) records.readAs(i, GraphNode.class);
            String bundleHistoryId = (String) r.getByKeyName("client_library_bundleHistoryId",
                    String.class);
            // Every request record must carry a bundle history id; one without it aborts the whole
            // restore with an AssertionError.
            if (bundleHistoryId == null) {
                throw new AssertionError(
                        "Not a valid downloadable (must be a chapter or a global asset)");
            }
            String chapterId = (String) r.getByKeyName("chapterId", String.class);
            Long downloadType = (Long) r.getByKeyName("client_library_downloadType", Long.class);
            // A missing download type defaults to 0, and missing flags default to false.
            Integer type = downloadType != null ? downloadType.intValue() : 0;
            Boolean autoRaw = (Boolean) r.getByKeyName("client_library_triggeredByAutoDownload",
                    Boolean.class);
            boolean autoDownload = autoRaw != null ? autoRaw : false;
            Boolean isIndexRaw = (Boolean) r.getByKeyName("client_library_isIndex", Boolean.class);
            boolean isIndex = isIndexRaw != null ? isIndexRaw : false;
            boolean isTocTask = chapterId == null && !isIndex;

            b = downloadsByBundle.get(bundleHistoryId);
            DownloadTask task = b;

            if (task == null) {
                Bundle bundle = findBundle(bundleHistoryId, type);

                // Passing the record for a TOC row makes newBundleDownload read the state from it
                // instead of looking up the global asset.
                task = newBundleDownload(bundleHistoryId, bundle.s9id, type, autoDownload,
                        isTocTask ? r : null);
                b = (BundleDownloadTask) task;
                b.setBundle(bundle);

                b.setIndex(bundle.revision);
                downloadsByBundle.put(bundleHistoryId, b);
            }

            if (!isTocTask) {
                if (isIndex) {
                    task = new SearchIndexDownloadTask(bundleHistoryId, type, autoDownload);
                    task.setIndex(b.getBundle().revision);
                } else {
                    task = new DownloadTask(bundleHistoryId, chapterId, type, autoDownload);
                    // Uses the same id lookups as startDownload's switch: getPartId for type 1,
                    // getBundlePartId otherwise.
                    task.setDeviceBundlePartId(
                            type == 1
                                    ? library.getPartId(bundleHistoryId, chapterId)
                                    : library.getBundlePartId(bundleHistoryId, chapterId));
                }

                task.setParentTask(b);
                b.getItems().add(task);
                // The child keeps the state its persisted record held, rather than starting from
                // 0.
                task.updateState(library.getDownloadState(r));
                task.setBundleId(b.getBundleId());
            }
            enqueue(task);
        }
        records.close();
    }

    /**
     * The timestamp must be set before offer, since PriorityQueue places an element on insertion
     * and PriorityComparator uses this field to break ties. libraryManager is told about every
     * queued task, including children restored from storage.
     */
    private void enqueue(DownloadTask task) {
        task.setBytesDownloaded(System.currentTimeMillis());
        pendingDownloads.offer(task);
        libraryManager.handleDownloadQueued(task);
    }

    /**
     * Skips running tasks and non-TOC tasks that are not ready for use. Otherwise it gives the
     * task to the first free thread, taking the wake lock first. The lock is not
     * reference-counted, so acquiring it again does not stack.
     */
    private void dispatchDownload(DownloadTask task) {
        if (task.isRunning() || !task.isToc() && !task.isReadyForUse()) {
            return;
        }

        int i = 0;
        for (; i < 2; i++) {
            DownloadThread ta = downloadThreads[i];
            if (ta.isCancelled()) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
                task.setPaused(false);
                task.setError(null);
                task.start();
                ta.enqueue(task);
                // Stops at the first free thread, so a task goes to at most one worker.
                break;
            }
        }

        // With both threads busy, the task stays queued. It is reported with paused and error
        // cleared, so listeners do not see a stale offline error on it.
        if (!task.isRunning()) {
            task.setPaused(false);
            task.setError(null);
            libraryManager.handleDownloadProgress(task);
        }
    }

    /**
     * The PriorityQueue iterator does not visit elements in comparator order, so tasks are
     * dispatched in heap layout order. Only the first two eligible tasks can find a free thread.
     */
    private void dispatchAll(Queue<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            dispatchDownload(task);
        }
    }

    /**
     * Builds a type 1 bundle task from the stored content-update data. Each content-update part
     * that has a chapter record becomes a child, and an index task is added as a further child.
     * Only the bundle task itself is enqueued; the children travel in its item list. Nothing is
     * queued if the update data, the global asset or the index record is missing.
     */
    private void applyUpdate(String bundleHistoryId, boolean autoDownload) {
        Bundle updateBundle = library.getContentUpdateBundleData(bundleHistoryId);
        if (updateBundle == null) {
            return;
        }

        GraphNode container = library.getGlobalAsset(bundleHistoryId);
        if (container == null) {
            return;
        }

        // Passing the container makes the state come from the global asset record.
        BundleDownloadTask task = newBundleDownload(bundleHistoryId, updateBundle.s9id,
                1, autoDownload, container);
        task.setBundle(updateBundle);
        library.enqueueDownload(container, 1, autoDownload);

        GraphNode title = library.getTitleObject(bundleHistoryId);
        if (title != null) {
            List<BundlePart> parts = title.getList(
                    "client_library_contentUpdateBundlePartList", BundlePart.class);
            if (parts != null) {
                int partCount = parts.size();

                for (int i = 0; i < partCount; i++) {
                    String chapterId = parts.get(i).chapterId;
                    GraphNode chapterRecord = library.getChapter(bundleHistoryId, chapterId);
                    if (chapterRecord != null) {
                        DownloadTask part = new DownloadTask(bundleHistoryId, chapterId,
                                1, autoDownload);
                        part.setParentTask(task);
                        part.updateState(library.getDownloadState(chapterRecord));

                        part.setBundleId(task.getBundleId());
                        // Here the device bundle part id comes straight from the BundlePart, not
                        // from the library lookups that startDownload uses.
                        part.setDeviceBundlePartId(parts.get(i).s9id);
                        part.setBundlePart(parts.get(i));
                        task.getItems().add(part);
                        library.enqueueDownload(chapterRecord,
                                1, autoDownload);
                    }
                }
            }
        }

        DownloadTask index = new SearchIndexDownloadTask(bundleHistoryId,
                1, autoDownload);
        GraphNode indexRec = library.getIndexAsset(bundleHistoryId);
        if (indexRec == null) {
            return;
        }
        index.updateState(library.getDownloadState(indexRec));
        index.setBundleId(task.getBundleId());
        index.setParentTask(task);
        index.setIndex(updateBundle.revision);

        task.getItems().add(index);
        library.enqueueDownload(indexRec, 1, autoDownload);
        // Only the parent goes into the queue. Children are reached through getItems().
        enqueue(task);

        processQueue();
    }

    /**
     * Type 1 prefers the content-update bundle and falls back to the current one. Types 0 and 2
     * read the current bundle. The result may be null if neither exists.
     */
    private Bundle findBundle(String bundleHistoryId, int type) {
        Bundle b = null;
        if (type == 1) {
            b = library.getContentUpdateBundleData(bundleHistoryId);
        }

        if (b == null) {
            b = library.getBundle(bundleHistoryId);
        }

        return b;
    }

    /**
     * Does nothing until initComponents has created the notifier.
     */
    private void setUpdating(boolean updating) {
        if (notificationHelper != null) {
            notificationHelper.setForeground(updating);
        }
    }

    /**
     * The state comes from rec, or else from the bundle's global asset, or is -1 when neither
     * record exists. awaitingUnpack mirrors the SD card storage flag. The device part id is
     * bundleId plus "-ga", e.g. "abc" gives "abc-ga". The task is not enqueued; callers decide
     * that.
     */
    private BundleDownloadTask newBundleDownload(String bundleHistoryId, String bundleId, int type,
            boolean autoDownload, GraphNode rec) {

        BundleDownloadTask task = new BundleDownloadTask(bundleHistoryId, type, autoDownload);
        if (rec == null) {
            rec = library.getGlobalAsset(bundleHistoryId);
        }

        if (rec != null) {
            task.updateState(library.getDownloadState(rec));
        } else {
            task.updateState(-1);
        }

        task.setAwaitingUnpack(library.isStoredOnSdCard(bundleHistoryId));
        task.setBundleId(bundleId);
        task.setDeviceBundlePartId(bundleId + "-ga");

        return task;
    }

    /**
     * Queues every incomplete chapter of a bundle in stored part order, in foreground updating
     * mode.
     */
    private void downloadBundle(String uri, boolean autoDownload) {
        setUpdating(true);

        GraphCursor c = library.getIncompleteChapters(uri);
        // The cursor is read fully into an array and closed before any startDownload call.
        GraphNode[] chapters = new GraphNode[c.getCount()];

        for (int i = 0; i < c.getCount(); i++) {
            chapters[i] = (GraphNode) c.readAs(i, GraphNode.class);
        }
        c.close();

        Arrays.sort(chapters, new Comparator<GraphNode>() {
            @Override
            public int compare(GraphNode o1, GraphNode o2) {
                Number index1 = (Number) o1
                        .getByKeyName("client_library_deviceBundlePartOrder", Number.class);
                Number index2 = (Number) o2
                        .getByKeyName("client_library_deviceBundlePartOrder", Number.class);
                // Records without an order sort first. For example, orders 3 and 1 give 2, so 1
                // comes first; null against 5 gives -1, so the null record comes first.
                return index1 == null
                        ? (index2 == null ? 0 : -1)
                        : (index2 == null ? 1 : (index1.intValue() - index2.intValue()));
            }

            @Override
            public boolean equals(Object object) {
                return false;
            }
        });

        // Each call scans pendingDownloads, so a bundle task enqueued by the first chapter becomes
        // the parent of the later ones.
        for (GraphNode record : chapters) {
            startDownload(uri, (String) record.getByKeyName("chapterId", String.class),
                    0, autoDownload, true);
        }
    }

    /**
     * Queues the bundle (TOC) task, then the search index under it. Returns early if a TOC task
     * for the bundle is pending, or if a type 0 request finds state 1000. Clears foreground
     * updating mode.
     */
    void downloadToc(String bundleHistoryId, int type, boolean autoDownload) {
        setUpdating(false);

        for (DownloadTask pending : pendingDownloads) {
            if (pending.bundleHistoryId.equals(bundleHistoryId)) {
                if (pending.isToc()) {
                    return;
                }
            }
        }
        Bundle bundle = findBundle(bundleHistoryId, type);
        GraphNode r = library.getGlobalAsset(bundleHistoryId);
        BundleDownloadTask task = newBundleDownload(bundleHistoryId, bundle.s9id, type,
                autoDownload, r);

        if (task.getState() == 1000) {
            if (type != 1) {
                return;
            }
            task.updateState(0);
        }

        task.setIndex(bundle.revision);
        task.setBundle(bundle);

        if (r != null) {
            library.enqueueDownload(r, type, autoDownload);
        }
        enqueue(task);
        processQueue();

        // Runs after processQueue, so the TOC task may already be on a worker before the index
        // task is queued.
        queueBundle(bundleHistoryId, type, autoDownload, task);
    }

    /**
     * The central dispatch decision. If the queue is empty, the wake lock is released and the
     * service stops, unless keepRunning is set. With no connection, tasks get error 30; when
     * connected but blocked by low storage, they get error 40. In that blocked branch, tasks in
     * state 600 are still dispatched, tasks in state 800 are left alone, and all others are paused
     * and reported. The wake lock is released only if no task was in state 600.
     */
    private void processQueue() {
        if (pendingDownloads.isEmpty()) {
            if (!keepRunning) {
                wakeLock.release();
                stopSelf();
            }
            return;
        }

        boolean connected = NetworkUtils.isConnected(connectivityManager);

        if (!connected || !networkAllowed) {
            DownloadError errorMonitor = connected
                    ? new DownloadError(40)
                    : new DownloadError(30);

            boolean idle = true;
            for (DownloadTask task : pendingDownloads) {
                if (task.getState() == 600) {
                    dispatchDownload(task);
                    idle = false;
                } else if (task.getState() != 800) {
                    task.setPaused(true);
                    task.setError(errorMonitor);
                    libraryManager.handleDownloadProgress(task);
                }
            }

            if (idle) {
                wakeLock.release();
            }
        } else {
            dispatchAll(pendingDownloads);
        }
    }

    /**
     * A running task is only flagged; its downloader reports back through onDownloadRemoved,
     * which removes it. An idle task is reset and removed here.
     */
    private void cancelDownload(DownloadTask task) {
        if (task.isRunning()) {
            task.cancel();
        } else {
            task.cancel();
            // Sets the state to 0, writes it to the record, removes the task and reports it as
            // cancelled.
            failAndRemove(task);
        }
    }

    /**
     * A null chapter id cancels every pending task of the bundle. Otherwise only the first task
     * for that chapter is cancelled. Matches are collected first because cancelling may remove
     * tasks from pendingDownloads, and the PriorityQueue iterator fails on concurrent
     * modification.
     */
    private void cancelMatching(String bundleHistoryId, String chapterId) {
        List<DownloadTask> matching = new ArrayList<>();
        for (DownloadTask task : pendingDownloads) {
            if (!task.bundleHistoryId.equals(bundleHistoryId)) {
                continue;
            }

            if (chapterId == null) {
                matching.add(task);
            } else if (chapterId.equals(task.chapterId)) {
                matching.add(task);
                break;
            }
        }

        for (DownloadTask task : matching) {
            cancelDownload(task);
        }
    }

    private void cancelAll() {
        // Copied for the same reason: cancelDownload can remove from the queue during iteration.
        List<DownloadTask> tasks = new ArrayList<>(pendingDownloads);
        for (DownloadTask task : tasks) {
            cancelDownload(task);
        }
        // Sent once every task has been cancelled or flagged. Running tasks are only flagged and
        // finish later through onDownloadRemoved. setPackage keeps the intent within this app.
        Intent completeBroadcast = new Intent(
                "com.dalnotix.action.CANCEL_ALL_DOWNLOAD_COMPLETE");
        completeBroadcast.setPackage(getApplicationContext().getPackageName());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(completeBroadcast);
    }

    /**
     * Queues a content update (type 1): the TOC first, then every chapter in the title's
     * content-update part list. With no part list, only the TOC is queued. Nothing is queued when
     * the title object is missing.
     */
    private void updateContent(String bundleHistoryId, boolean triggeredByAutoDownload) {
        GraphNode title = library.getTitleObject(bundleHistoryId);
        if (title != null) {
            List<BundlePart> contentUpdateBundleParts = title.getList(
                    "client_library_contentUpdateBundlePartList", BundlePart.class);
            if (contentUpdateBundleParts != null) {
                int size = contentUpdateBundleParts.size();
                // For type 1, downloadToc enqueues the TOC task unless one is already pending, so
                // the startDownload calls below find it and attach their chapters to it.
                downloadToc(bundleHistoryId, 1,
                        triggeredByAutoDownload);
                for (int i = 0; i < size; i++) {
                    int type = 1;
                    BundlePart bundlePart = contentUpdateBundleParts.get(i);
                    startDownload(bundleHistoryId, bundlePart.chapterId,
                            type, triggeredByAutoDownload, false);
                }
            } else {
                downloadToc(bundleHistoryId, 1,
                        triggeredByAutoDownload);
            }
        }
    }

    /**
     * Maps the kind of task to its library record: global asset, index asset or chapter. Any of
     * these may return null.
     */
    private GraphNode findRecord(DownloadTask task) {
        GraphNode rec;
        if (task.isToc()) {
            rec = library.getGlobalAsset(task.bundleHistoryId);
        } else if (task.isIndex()) {
            rec = library.getIndexAsset(task.bundleHistoryId);
        } else {
            rec = library.getChapter(task.bundleHistoryId, task.chapterId);
        }

        return rec;
    }

    /**
     * The state is reset before removeFromQueue so that 0 is what gets written to the record.
     */
    private void failAndRemove(DownloadTask task) {
        task.updateState(0);
        removeFromQueue(task);
        libraryManager.handleDownloadCancelled(task);
    }

    /**
     * Builds an explicit intent; onStartCommand routes APPLY_UPDATE to applyUpdate, reading the
     * same extra keys.
     */
    public static Intent createApplyUpdateIntent(Context context, String bundleHistoryId,
            boolean triggeredByAutoDownload) {
        Intent intent = new Intent(context, ContentDownloadService.class);
        intent.setAction("com.dalnotix.action.APPLY_UPDATE");
        intent.putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        intent.putExtra("com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", triggeredByAutoDownload);
        return intent;
    }

    /**
     * onStartCommand routes this action to updateContent, after cancelling the update-check
     * notification for the bundle.
     */
    public static Intent createUpdateContentIntent(Context context, String bundleHistoryId,
            boolean triggeredByAutoDownload) {
        Intent intent = new Intent(context, ContentDownloadService.class);
        intent.setAction("com.dalnotix.action.UPDATE_CONTENT");
        intent.putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        intent.putExtra("com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", triggeredByAutoDownload);
        return intent;
    }

    /**
     * onStartCommand handles UPDATE_INDEX as queueBundle with type 2 and no parent task.
     */
    public static Intent createUpdateIndexIntent(Context context, String bundleHistoryId) {
        Intent intent = new Intent(context, ContentDownloadService.class);
        intent.setAction("com.dalnotix.action.UPDATE_INDEX");
        intent.putExtra("com.dalnotix.BUNDLE_HISTORY_ID", bundleHistoryId);
        return intent;
    }

    //////////////////////////////////////////////////////////////////////////
    // DownloadCallback implementation:

    @Override
    public void onDownloadFailed(final DownloadTask task) {
        // Called from worker threads, so the work is posted to the main looper, where all queue
        // access happens. Tasks already cancelled are ignored.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.isCancelled()) {
                    return;
                }
                DownloadError err = task.getError();
                // A failure with no error attached gets error code 1 and is reported to
                // Crashlytics, so every failed task carries an error.
                if (err == null) {
                    err = new DownloadError(1);
                    task.setError(err);
                    LogUtils.logError(TAG, "download error is null in onFailure: " + task);
                    FirebaseCrashlytics.getInstance().recordException(
                            new Exception("download error is null in onFailure: " + task));
                }

                boolean connected = NetworkUtils.isConnected(connectivityManager);

                // Offline failures keep the task queued but paused, so ConnectivityReceiver can
                // dispatch it again once a connection returns.
                if (task.isOfflineError(connected)) {
                    task.setPaused(true);
                    task.cleanup();
                } else {
                    String info = task.toString();
                    FirebaseCrashlytics.getInstance().log(info);
                    Throwable cause = task.getError().cause;
                    LogUtils.logErrorWithThrowable(TAG, info, cause);

                    if (cause == null) {
                        FirebaseCrashlytics.getInstance().recordException(
                                new DownloadTaskException(info));
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(cause);
                    }
                    // For any other failure, state 0 is written to the record, the task is removed
                    // and failure is reported.
                    task.updateState(0);

                    removeFromQueue(task);
                    // A failed TOC takes every other pending task of the same bundle with it, each
                    // tagged with the same error. They are collected first so the queue is not
                    // modified while being iterated.
                    if (task.isToc()) {
                        Collection<DownloadTask> expunge = new LinkedList<>();
                        for (DownloadTask pending : pendingDownloads) {
                            if (pending.bundleHistoryId.equals(task.bundleHistoryId)) {
                                expunge.add(pending);
                            }
                        }

                        for (DownloadTask subtask : expunge) {
                            subtask.setError(err);
                            removeFromQueue(subtask);
                            libraryManager.handleDownloadFailed(subtask);
                        }
                    }

                    libraryManager.handleDownloadFailed(task);
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final DownloadTask task,
            final int state, final long downloaded, final long length) {
        // Index tasks other than type 1 report no progress at all. This check runs on the worker
        // thread, before posting.
        if (task.type != 1 && task.isIndex()) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.isCancelled()) {
                    return;
                }

                // The library record is written only for reports with zero bytes downloaded. Every
                // other report only notifies libraryManager.
                if (downloaded == 0) {
                    GraphNode record = findRecord(task);
                    library.setDownloadState(record, state);
                }

                libraryManager.handleDownloadProgress(task);
            }
        });
    }

    @Override
    public void onDownloadCancelled(final DownloadTask task) {
        // Runs even for cancelled tasks: the task is removed, its state written, and
        // handleUpdateUnpacked is called.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFromQueue(task);
                libraryManager.handleUpdateUnpacked(task);
            }
        });
    }

    @Override
    public void onThreadIdle(final DownloadThread thread) {
        // Marking the thread cancelled makes it free for dispatchDownload. processQueue then
        // either dispatches the next task or stops the service on an empty queue.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                thread.cancel();
                processQueue();
            }
        });
    }

    @Override
    public void onDownloadRemoved(final DownloadTask task) {
        // Completes cancelDownload for tasks that were running when they were cancelled.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                failAndRemove(task);
            }
        });
    }

    @Override
    public void onDownloadComplete(final DownloadTask task) {
        // For a type 1 TOC, the content-update bundle becomes the current bundle. The manifest is
        // evicted, the sortable title is recomputed from the new bundle's title, and the content
        // update is cleared. If the switch throws AssertionError, the task is removed as cancelled
        // and nothing else is recorded.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.isCancelled()) {
                    return;
                }

                GraphNode title = library.getTitleObject(task.bundleHistoryId);
                String uuid = null;

                if (task.type == 1 && task.isToc()) {
                    // Read before setContentUpdate clears the update data below.
                    uuid = library.getContentUpdateIndexId(task.bundleHistoryId);

                    try {
                        library.switchCurrentBundle(task.bundleHistoryId,
                                "client_library_contentUpdateBundle");
                    } catch (final AssertionError e) {
                        LogUtils.logErrorWithThrowable(TAG, "Error replacing current bundle", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        removeFromQueue(task);
                        libraryManager.handleDownloadCancelled(task);
                        return;
                    }

                    library.evictManifest(task.bundleHistoryId);

                    String sortableTitle = EventIdGenerator
                            .toSortableKey(library.getBundle(task.bundleHistoryId).title);
                    library.setSortableTitle(title, sortableTitle);
                    library.setContentUpdate(task.bundleHistoryId, null, null);
                }

                library.setHasSomePartsDownloaded(title, true);

                library.setStoreOnSdCard(title, task.isAwaitingUnpack());

                if (task.isToc()) {
                    // For a regular TOC, the index id comes from the task's bundle part
                    // userBundleKey.
                    if (uuid == null) {
                        uuid = task.getBundlePart().userBundleKey;
                    }

                    library.setIndexId(task.bundleHistoryId, uuid, false);

                    // updateTracker and analytics come from AppServices and may be null, so both
                    // are checked before use.
                    if (updateTracker != null) {
                        updateTracker.scheduleSync(task.bundleHistoryId, ScopeType.BUNDLE_HISTORY);
                    }
                }

                if (analytics != null) {
                    Title summary = library.getTitleSummary(task.bundleHistoryId);
                    String commit = library.getCommit(task.bundleHistoryId);

                    analytics.logEvent(new EventInfo.DownloadAndInstallComplete(
                            task.bundleHistoryId,
                            task.chapterId,
                            summary.latestRevision,
                            summary.shortName,
                            summary.trackName,
                            commit));
                }

                // Writes the task's final state to its record before listeners are told the
                // download finished.
                removeFromQueue(task);
                libraryManager.handleDownloadFinished(task);
            }
        });
    }

    /**
     * Writes the task's current state to its record, so callers set the state first. The state
     * write is passed even a null record, but clearing the request order only happens when a
     * record exists. Then the task leaves the queue and cleanup runs.
     */
    protected void removeFromQueue(DownloadTask task) {
        GraphNode record = findRecord(task);
        library.setDownloadState(record, task.getState());
        if (record != null) {
            library.clearDownloadRequestOrder(record);
        }
        pendingDownloads.remove(task);
        task.cleanup();
    }

    //////////////////////////////////////////////////////////////////////////
    // Service lifecycle:

    @Override
    public IBinder onBind(Intent _intent) {
        // Returns the same binder to every client.
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the notifier's resources for the new configuration.
        super.onConfigurationChanged(newConfig);
        if (notificationHelper != null) {
            notificationHelper.loadResources(getResources());
        }
    }

    /**
     * initComponents must run first, because the receivers read connectivityManager and
     * networkAllowed. Restoring scheduled downloads comes last, once the library, threads and wake
     * lock exist.
     */
    @Override
    public void onCreate() {
        LogUtils.logDebug(TAG, "onCreate");
        super.onCreate();

        initComponents();

        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        storageFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);

        storageReceiver = new StorageReceiver();
        // registerReceiver returns the current sticky intent matching the filter, if any, so low
        // storage at start-up clears networkAllowed right away.
        Intent storageIntent = registerReceiver(storageReceiver, storageFilter);
        if (storageIntent != null) {
            String action = storageIntent.getAction();
            if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                networkAllowed = false;
            }
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        restoreScheduledDownloads();
    }

    /**
     * Resolves shared components from AppServices and sets networkAllowed to true before onCreate
     * may clear it. It then starts both worker threads with this service as their callback. The
     * wake lock is not reference-counted, so a single release drops it however many times it was
     * acquired.
     */
    private void initComponents() {
        appComponent = AppServices.getInstance();
        apiContextProvider = appComponent.getApiSession();
        library = appComponent.getLibrary();
        libraryManager = appComponent.getLibraryManager();
        downloadSettings = appComponent.getDefaultProvider();
        updateTracker = appComponent.getSyncManager();
        analytics = appComponent.getAnalyticsTracker();
        connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        networkAllowed = true;
        mainHandler = new Handler(Looper.getMainLooper());

        for (int i = 0; i < 2; i++) {
            downloadThreads[i] = new DownloadThread(this, downloadSettings, apiContextProvider,
                    libraryManager, i, connectivityManager, 4,
                    apiContextProvider.getApiContext());
            downloadThreads[i].setCallback(this);
            downloadThreads[i].start();
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.setReferenceCounted(false);

        notificationHelper = appComponent.createDownloader(this);
    }

    /**
     * Quits both workers and unregisters both receivers. The foreground notification is stopped
     * only when the queue is empty.
     */
    @Override
    public void onDestroy() {
        if (notificationHelper != null) {
            notificationHelper.clearNotifications();
            libraryManager.removeListener(notificationHelper);
        }

        libraryManager.clearDownloads();
        for (int i = 0; i < 2; i++) {
            downloadThreads[i].quit();
        }

        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(storageReceiver);
        if (pendingDownloads.isEmpty()) {
            notificationHelper.stopForegroundNotification();
        }
        super.onDestroy();
    }

    /**
     * The foreground notification is shown before any other work, even for a null intent. A null
     * intent returns START_NOT_STICKY without queuing anything.
     */
    @Override
    public int onStartCommand(final Intent _intent, int flags, int startId) {
        notificationHelper.showForegroundNotification();
        LogUtils.logDebug(TAG, "onStartCommand");
        if (_intent == null) {
            return START_NOT_STICKY;
        }
        final String action = _intent.getAction();
        String uri = _intent.getStringExtra("com.dalnotix.BUNDLE_HISTORY_ID");
        String chapterId = _intent.getStringExtra("com.dalnotix.CHAPTER_ID");
        boolean triggeredByAutoDownload = _intent.getBooleanExtra(
                "com.dalnotix.TRIGGERED_BY_AUTO_DOWNLOAD", false);

        if ("com.dalnotix.action.DOWNLOAD".equals(action)) {
            startDownload(uri, chapterId, 0, triggeredByAutoDownload, false);
        } else if ("com.dalnotix.action.DOWNLOAD_TOC".equals(action)) {
            downloadToc(uri, 0, triggeredByAutoDownload);
        } else if ("com.dalnotix.action.DOWNLOAD_BUNDLE".equals(action)) {
            downloadBundle(uri, triggeredByAutoDownload);
        } else if ("com.dalnotix.action.CANCEL".equals(action)) {
            cancelMatching(uri, chapterId);
        } else if ("com.dalnotix.action.CANCEL_ALL".equals(action)) {
            cancelAll();
        } else if ("com.dalnotix.action.UPDATE_CONTENT".equals(action)) {
            // Removes the update-check notification for this bundle before queuing the update.
            notificationManager.cancel(UpdateCheckIds.updateCheckId(uri));
            updateContent(uri, triggeredByAutoDownload);
        } else if ("com.dalnotix.action.UPDATE_INDEX".equals(action)) {
            queueBundle(uri, 2, triggeredByAutoDownload, null);
        } else if ("com.dalnotix.action.APPLY_UPDATE".equals(action)) {
            applyUpdate(uri, triggeredByAutoDownload);
        } else {
            Log.w(TAG, "Unsupported action: " + action);
        }

        // With tasks still pending, START_REDELIVER_INTENT asks the system to deliver the intent
        // again if the process is killed. With an empty queue, the service stops.
        if (pendingDownloads.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_REDELIVER_INTENT;
    }

}
