/*
 * Uploads queued analytics events in size-capped batches, one request at a time. A sync starts
 * from the fixed-delay schedule set up by setEnabled, from a connectivity broadcast while a
 * network is available, or from sync(true). Each sync runs a SyncTask on a single-thread executor
 * that pulls a batch from the provider and posts it. After a response it removes those events and
 * chains the next sync until the provider returns an empty batch. mSyncTask and mApiCall together
 * mark a sync in flight and block overlapping ones; cancel clears both.
 */
package com.dalnotix.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import api.service.DalnotixApiClient;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.api.Response;
import com.dalnotix.commons.Abortable;
import com.dalnotix.commons.BackgroundTask;
import com.dalnotix.s9object.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Posts batches of gathered events to the API, periodically and on connectivity changes.
 */
public class EventSyncReceiver extends BroadcastReceiver {
    public static class EventBatch {
        public List<Event> events = new ArrayList<>();
        public List<Long> eventIndices = new ArrayList<>();
    }

    public interface EventBatchProvider {
        EventBatch nextBatch(int maxBytes);
        void removeBatch(List<Long> eventIndices);
    }

    public static final String AGENT_NAME = "dalnotix-android";
    public static final long DEFAULT_SYNC_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Byte budget handed to nextBatch: 64 * 1024 = 65536.
     */
    private static final int DEFAULT_COST = 64 * 1024;
    private static final String TAG = "a";

    private final EventBatchProvider mProvider;
    private final DalnotixApiClient mApiService;
    private ScheduledExecutorService mExecutor;

    private BackgroundTask mSyncTask;
    private Call<Response<Object>> mApiCall;
    private boolean mLogging = true;
    private boolean mEnabled;
    private int mCost;

    public EventSyncReceiver(EventBatchProvider provider, DalnotixApiClient apiService, Context context) {
        mProvider = provider;
        mApiService = apiService;
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mCost = DEFAULT_COST;
        // Registers itself at construction, so each instance receives connectivity broadcasts from
        // this point on.
        context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public synchronized void cancel() {
        if (mSyncTask != null) {
            mSyncTask.abort();
        }

        if (mApiCall != null) {
            mApiCall.cancel();
        }

        mSyncTask = null;
        mApiCall = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            sync();
        }
    }

    public synchronized void setEnabled(boolean enabled, long interval) {
        if (mEnabled == enabled) {
            return;
        }

        if (!enabled) {
            // shutdownNow drops the periodic schedule and any queued sync. A fresh executor is
            // needed because a shut-down one rejects the tasks that sync and a later re-enable
            // would submit.
            mExecutor.shutdownNow();
            mExecutor = Executors.newSingleThreadScheduledExecutor();
        } else {
            final Runnable syncRunnable = new Runnable() {
                @Override
                public void run() {
                    sync();
                }
            };

            // A non-positive interval enables syncing without a schedule, leaving connectivity
            // broadcasts and explicit calls as the triggers; the first periodic run waits one full
            // interval.
            if (interval > 0) {
                mExecutor.scheduleWithFixedDelay(syncRunnable, interval, interval, TimeUnit.MILLISECONDS);
            }
        }

        mEnabled = enabled;
    }

    public synchronized void sync(boolean force) {
        // Returns early while disabled unless forced, or while a task or an HTTP call is still
        // pending, so at most one batch is in flight.
        if ((!mEnabled && !force) || mSyncTask != null || mApiCall != null) {
            return;
        }

        mSyncTask = new BackgroundTask(new SyncTask());
        mExecutor.execute(mSyncTask);
    }

    private synchronized void sync() {
        sync(false);
    }

    class SyncTask implements Abortable {
        private boolean mAborted;

        @Override
        public void abort() {
            mAborted = true;
        }

        @Override
        public boolean aborted() {
            return mAborted;
        }

        void cleanUp() {
            mApiCall = null;
            mSyncTask = null;
        }

        @Override
        public Boolean call() throws Exception {
            // Abort is checked here and again before posting, so a cancel skips the request
            // without removing any events.
            if (mAborted) {
                cleanUp();
                return false;
            }

            final EventBatch batch;

            try {
                batch = mProvider.nextBatch(mCost);
            } catch (Exception err) {
                cleanUp();
                Log.w(TAG, "Error getting next batch of events", err);
                throw err;
            }

            // Nothing to send ends the chain; without an access token, periodic syncing is also
            // turned off.
            if (batch == null || batch.events.size() == 0) {
                cleanUp();
                if (!mApiService.hasAccessToken()) {
                    setEnabled(false, 0);
                }
                return true;
            }

            if (mAborted) {
                cleanUp();
                return false;
            }

            final Event.CreateParam params = new Event.CreateParam();
            params.events = batch.events;

            mApiCall = mApiService.getApiService().postEvents(params);
            mApiCall.enqueue(new Callback<Response<Object>>() {
                @Override
                public void onFailure(Call<Response<Object>> call, Throwable t) {
                    // removeBatch is skipped here, so the batch stays with the provider.
                    cleanUp();
                    if (mLogging) {
                        Log.v(TAG, "Failed to post " + batch.events.size() + " events", new Exception(t));
                    }
                }

                @Override
                public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
                    cleanUp();
                    // Events are removed only after the server replies, using the indices recorded
                    // with the batch.
                    mProvider.removeBatch(batch.eventIndices);

                    if (mLogging) {
                        Log.v(TAG, "Successfully posted " + batch.events.size() + " events");
                    }

                    if (!mAborted) {
                        // Chains straight into the next batch; the cleanUp above is what lets this
                        // call pass the in-flight check.
                        sync();
                    }
                }
            });

            return true;
        }
    }
}
