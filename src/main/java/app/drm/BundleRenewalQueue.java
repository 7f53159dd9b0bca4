/*
 * Renews bundle keys one bundle history id at a time. Ids wait in an insertion-ordered set that
 * drops duplicates, and processNext starts a bundle-parts request for the oldest id whenever no
 * request is in flight. RenewCallback stores the returned userBundleKey in the library, clears the
 * in-flight call, tells the id's observers whether renewal succeeded and starts the next id. An id
 * stays queued until its request finishes, so isQueued is true while it is being renewed.
 */
package app.drm;

import android.util.Log;

import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.api.Response;
import com.dalnotix.commons.QueryParams;
import com.dalnotix.s9object.BundlePart;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import api.service.DalnotixApiClient;
import retrofit2.Call;
import retrofit2.Callback;

public class BundleRenewalQueue {
    private static final String TAG = "";
    private final DalnotixApiClient api;
    private final Library library;
    private final LibraryManager libraryManager;
    /**
     * Holds the request in flight, or null; processNext starts nothing while it is set.
     */
    private Call currentCall;
    private final LinkedHashSet<String> queue;
    private final Map<String, Set<RenewObserver>> observers;

    public BundleRenewalQueue(DalnotixApiClient api, Library library, LibraryManager libraryManager) {
        this.api = api;
        this.library = library;
        this.libraryManager = libraryManager;

        observers = new HashMap<>();
        queue = new LinkedHashSet<>();
    }

    // removes bundleHistoryId from the queue as soon as renewal finishes
    synchronized void removeFromQueue(String bundleHistoryId) {
        // Clearing the call here is what lets the following processNext start another request.
        currentCall = null;
        queue.remove(bundleHistoryId);
    }

    public synchronized boolean isQueued(String bundleHistoryId) {
        return queue.contains(bundleHistoryId);
    }

    /**
     * Cancels the in-flight request and drops every queued id and every observer.
     */
    public synchronized void cancel() {
        if (null != currentCall) {
            currentCall.cancel();
            currentCall = null;
        }
        queue.clear();
        observers.clear();
    }

    void notifyObservers(String bundleHistoryId, boolean isRenewed) {
        Set<RenewObserver> copy;
        synchronized (this) {
            final Set<RenewObserver> s = observers.get(bundleHistoryId);
            if (null == s) {
                return;
            }
            // Observers are called on a snapshot, so one may remove itself during its callback,
            // and an exception from one observer is logged without skipping the others.
            copy = new HashSet(s);
        }

        for (RenewObserver observer : copy) {
            try {
                if (isRenewed) {
                    observer.onRenewed();
                } else {
                    observer.onRenewalFailed();
                }
            } catch (Exception e) {
                Log.w(TAG, "Error notifying observers", e);
            }
        }
    }

    public synchronized void removeObserver(String bundleHistoryId, RenewObserver observer) {
        Set<RenewObserver> s = observers.get(bundleHistoryId);
        if (null == s) {
            return;
        }
        s.remove(observer);
        if (s.isEmpty()) {
            observers.remove(bundleHistoryId);
        }
    }

    public synchronized void enqueue(String bundleHistoryId) {
        if (isQueued(bundleHistoryId)) {
            // if already queued, then don't enqueue it twice
            return;
        }

        // Unlike enqueueAll, which skips ids with no current bundle, a single enqueue treats that
        // case as an error.
        if (null == library.getCurrentBundleId(bundleHistoryId)) {
            throw new AssertionError(
                "Trying to renew with a bundleHistoryId that doesn't exist or doesn't have any bundles: "
                    + bundleHistoryId
            );
        }

        queue.add(bundleHistoryId);
        processNext();
    }

    public synchronized void enqueueAll() {
        // Adds every partially downloaded id that has a current bundle and is not already queued,
        // then starts processing once for the whole batch.
        for (String bundleHistoryId : library.getPartiallyDownloadedIds()) {
            if (isQueued(bundleHistoryId)) {
                // if already queued, then don't enqueue it twice
                continue;
            }

            if (null == library.getCurrentBundleId(bundleHistoryId)) {
                continue;
            }

            queue.add(bundleHistoryId);
        }

        processNext();
    }

    synchronized void processNext() {
        if (null != currentCall) {
            return;
        }

        final Iterator<String> iterator = queue.iterator();
        if (!iterator.hasNext()) {
            LogUtils.logVerbose(TAG, "Queue empty");
            return;
        }

        // The head id is read but left in the queue; removeFromQueue takes it out when its
        // callback runs.
        final String bundleHistoryId = iterator.next();
        final String bundleId = libraryManager.getLibrary().getCurrentBundleId(bundleHistoryId) + "";
        new QueryParams().add("field", "userBundleKey");

        LogUtils.logVerbose(TAG, "Renewing: " + bundleHistoryId);
        // Requests only the userBundleKey field of the bundle's parts.
        currentCall = api.getApiService().getBundleParts(bundleId, null, "userBundleKey");
        currentCall.enqueue(new RenewCallback(bundleHistoryId));
    }

    /**
     * If the id is already queued, onAlreadyQueued runs before the observer is registered; a null
     * onAlreadyQueued is skipped.
     */
    public synchronized void addObserver(Runnable onAlreadyQueued, String bundleHistoryId, RenewObserver observer) {
        if (null != onAlreadyQueued && isQueued(bundleHistoryId)) {
            onAlreadyQueued.run();
        }

        Set<RenewObserver> s = observers.get(bundleHistoryId);
        if (null == s) {
            s = new HashSet<>();
        }

        s.add(observer);
        observers.put(bundleHistoryId, s);
    }

    class RenewCallback implements Callback {
        final String bundleHistoryId;

        RenewCallback(String bundleHistoryId) {
            this.bundleHistoryId = bundleHistoryId;
        }

        @Override
        public void onFailure(Call apiCall, Throwable t) {
            LogUtils.logVerboseWithThrowable(TAG, "Failed to renew: " + bundleHistoryId, t);
            // A failed request counts as a failed renewal, and the id is still removed so the
            // queue moves on.
            synchronized (BundleRenewalQueue.this) {
                removeFromQueue(bundleHistoryId);
                notifyObservers(bundleHistoryId, false);
                processNext();
            }
        }

        @Override
        public void onResponse(Call apiCall,
                               retrofit2.Response response) {
            LogUtils.logVerbose(TAG, "Renewed: " + bundleHistoryId);
            final BundlePart part = (BundlePart) ((Response) response.body()).result;

            synchronized (BundleRenewalQueue.this) {
                removeFromQueue(bundleHistoryId);
                // A response without a userBundleKey is reported as a failure, and the library is
                // left unchanged.
                if (null != part.userBundleKey) {
                    libraryManager.getLibrary().setIndexId(bundleHistoryId, part.userBundleKey, true);
                    notifyObservers(bundleHistoryId, true);
                } else {
                    notifyObservers(bundleHistoryId, false);
                }
                processNext();
            }
        }
    }

    public interface RenewObserver {
        void onRenewed();

        void onRenewalFailed();
    }
}
