/*
 * Keeps reference-counted server-side locks on bundle history ids so that concurrent viewing can
 * be limited. acquire raises a per-id count and sends a lock request, a scheduled task re-sends
 * lock requests for every held id, and release lowers the count and sends an unlock once it
 * reaches zero. A lock failure with status LockAlreadyExists is passed to the listeners registered
 * for that id. Requests go out only between start and stop, and every public method and request
 * helper synchronizes on the manager.
 */
package app.drm;

import android.util.Log;

import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.BundleHistoryLock;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import api.service.DalnotixApiClient;
import retrofit2.Call;
import retrofit2.Callback;

public class BundleLockManager {
    private static final String TAG = "";
    private static final long LOCK_DURATION_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * This is 60000 ms, half of the 120000 ms lock duration; sendLock uses it to suppress a repeat
     * request sent less than a minute after the previous one.
     */
    private static final long REFRESH_INTERVAL_MS = LOCK_DURATION_MS / 2;
    private final DalnotixApiClient api;
    /**
     * Holds only ids with a count of at least one, because release removes an entry when its count
     * reaches zero.
     */
    private final Map<String, LockEntry> locks;
    private final Map<String, Set<LimitListener>> listeners;

    private ScheduledExecutorService executor;
    private boolean started;

    public BundleLockManager(DalnotixApiClient api) {
        this.api = api;
        locks = new HashMap<>();
        listeners = new HashMap<>();
    }

    /**
     * Walks a copy of the set, so a listener may add or remove listeners during the call, and an
     * exception from one listener is logged without skipping the rest.
     */
    private synchronized void notifyLimitReached(String bundleHistoryId) {
        final Set<LimitListener> currentListeners = listeners.get(bundleHistoryId);
        if (null == currentListeners) {
            return;
        }

        final Set<LimitListener> copy = new HashSet<>(currentListeners);
        for (LimitListener listener : copy) {
            try {
                listener.onConcurrentViewingLimitReached();
            } catch (Exception e) {
                Log.w(TAG, "Error notifying observers onConcurrentViewingLimitReached", e);
            }
        }
    }

    /**
     * Sends nothing while stopped, or while the previous request's expiry is still ahead, so
     * acquire and the refresh task do not send twice within one interval.
     */
    private synchronized void sendLock(String bundleHistoryId, LockEntry lock) {
        // don't send the request if we've been stopped.
        if (!started) {
            return;
        }

        final Date now = new Date();

        if (null != lock.expiresAt && now.before(lock.expiresAt)) {
            return;
        }

        // The expiry is set before the call is enqueued, so the throttle holds even if the request
        // fails; for example, a send at t=0 blocks further sends until t=60000 ms.
        lock.expiresAt = new Date(now.getTime() + REFRESH_INTERVAL_MS);
        final BundleHistoryLock.CreateParam.Lock param = new BundleHistoryLock.CreateParam.Lock(bundleHistoryId);
        final LockCallback callback = new LockCallback(bundleHistoryId);

        api.getApiService().lockBundleHistory(param).enqueue(callback);
    }

    private synchronized void sendUnlock(String bundleHistoryId) {
        // don't send the request if we've been stopped.
        if (!started) {
            return;
        }

        final BundleHistoryLock.CreateParam.Unlock param = new BundleHistoryLock.CreateParam.Unlock(bundleHistoryId);
        final UnlockCallback callback = new UnlockCallback();

        api.getApiService().unlockBundleHistory(param).enqueue(callback);
    }

    /**
     * Repeated calls for one id only raise its count. If the manager is not started yet, no
     * request goes out and expiresAt stays null, so the first refresh after start sends it.
     */
    public synchronized void acquire(String bundleHistoryId) {
        LockEntry lock = locks.get(bundleHistoryId);
        if (null == lock) {
            lock = new LockEntry();
        }

        lock.refCount++;
        locks.put(bundleHistoryId, lock);

        // send an early request
        sendLock(bundleHistoryId, lock);
    }

    public synchronized void addListener(String bundleHistoryId, LimitListener listener) {
        Set<LimitListener> currentListeners = listeners.get(bundleHistoryId);
        if (null == currentListeners) {
            currentListeners = new HashSet<>();
        }
        currentListeners.add(listener);
        listeners.put(bundleHistoryId, currentListeners);
    }

    /**
     * Ids that are not held are ignored. An id acquired twice needs two releases: the first leaves
     * the count at 1, and the second removes the entry and sends the unlock.
     */
    public synchronized void release(String bundleHistoryId) {
        final LockEntry lock = locks.get(bundleHistoryId);
        if (null == lock) {
            return;
        } else if (lock.refCount < 1) {
            throw new AssertionError("Inconsistency error, lock refCount < 1 for bundleHistoryId: " +
                bundleHistoryId);
        }

        lock.refCount--;

        if (lock.refCount == 0) {
            locks.remove(bundleHistoryId);
            sendUnlock(bundleHistoryId);
        }
    }

    public synchronized void removeListener(String bundleHistoryId, LimitListener listener) {
        final Set<LimitListener> currentListeners = listeners.get(bundleHistoryId);

        if (null == currentListeners) {
            return;
        }

        currentListeners.remove(listener);

        if (currentListeners.isEmpty()) {
            listeners.remove(bundleHistoryId);
        }
    }

    /**
     * A second call while started does nothing. The refresh task first runs one full lock duration
     * (two minutes) after start, then two minutes after each run finishes.
     */
    public synchronized void start() {
        if (started) {
            return;
        }

        started = true;
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(new RefreshTask(), LOCK_DURATION_MS, LOCK_DURATION_MS,
            TimeUnit.MILLISECONDS);
    }

    /**
     * Shuts the executor down and drops it, so a later start builds a new one. Entries and their
     * counts are kept.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }

        started = false;
        executor.shutdown();
        executor = null;
    }

    public interface LimitListener {
        void onConcurrentViewingLimitReached();
    }

    /**
     * refCount counts outstanding acquire calls; expiresAt is the time before which sendLock sends
     * nothing, or null if no request has been sent yet.
     */
    private static class LockEntry {
        int refCount;
        Date expiresAt;
    }

    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            // we've been stopped
            if (!started) {
                return;
            }

            for (Map.Entry<String, LockEntry> entry : locks.entrySet()) {
                sendLock(entry.getKey(), entry.getValue());
            }
        }
    }

    private class LockCallback implements Callback {
        private final String bundleHistoryId;

        LockCallback(String bundleHistoryId) {
            this.bundleHistoryId = bundleHistoryId;
        }

        @Override
        public void onResponse(Call apiCall,
                               retrofit2.Response response) {

        }

        @Override
        public void onFailure(Call apiCall, Throwable t) {
            // we've been stopped
            if (!started) {
                return;
            }

            // Only an HttpException whose error status code is LockAlreadyExists counts as
            // reaching the viewing limit; any other failure is only logged.
            if (t instanceof HttpException) {
                final HttpException httpException = (HttpException) t;
                final Response.Status status = httpException.getErrorResponse().status;
                if (null != status && "LockAlreadyExists".equals(status.statusCode)) {
                    LogUtils.logVerbose(TAG, "The bundleHistoryId is already locked: " +
                        bundleHistoryId);
                    notifyLimitReached(bundleHistoryId);
                    return;
                }
            }

            LogUtils.logVerboseWithThrowable(TAG, "Lock API failure", new Exception(t));
        }
    }

    private class UnlockCallback implements Callback {

        @Override
        public void onResponse(Call apiCall,
                               retrofit2.Response response) {

        }

        @Override
        public void onFailure(Call apiCall, Throwable t) {
            // we've been stopped
            if (!started) {
                return;
            }

            LogUtils.logVerboseWithThrowable(TAG, "Unlock API failure: ", new Exception(t));
        }
    }
}
