/*
 * Keeps the local notation store in step with the server for one bundle history. start launches
 * two single-thread schedulers that run pushNotations and pullNotations at once and then 60
 * seconds after each run ends. requestPush adds an extra push on the push thread, and stop shuts
 * both schedulers down. A pull reads the saved page token from the store, pages through the
 * server's notations and feeds the current account's notations to syncNotation. A push sends each
 * notation flagged needsPush as a create, update or delete, and PushCallback reports each result
 * to the store and counts down a latch that the push thread waits on.
 */
package com.dalnotix.android.note;

import android.net.ConnectivityManager;
import android.util.Log;

import api.service.DalnotixApiClient;

import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Notation;

import graph.GraphCursor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;

public class NotationSyncer {
    static public final String TAG = NotationSyncer.class.getSimpleName();

    /**
     * Checked and changed only inside the synchronized start and stop, so the executors are
     * created and torn down once per start and stop pair.
     */
    private boolean started;
    private ScheduledExecutorService pullExecutor;
    private ScheduledExecutorService pushExecutor;
    private DalnotixApiClient notationsApi;
    private NotationStore notationStore;
    private String bundleHistoryId;
    private ConnectivityManager connectivityManager;
    private ApiContextStore apiContextStore;

    public NotationSyncer(NotationStore nt,
                              ApiContextStore apiStore,
                              ConnectivityManager connectivityManager,
                              DalnotixApiClient apiClient) {
        this.connectivityManager = connectivityManager;
        this.notationStore = nt;
        this.apiContextStore = apiStore;
        this.notationsApi = apiClient;
    }

    /**
     * The store is detached first, so saves stop requesting pushes before the executor is cleared.
     * shutdownNow also interrupts a run in progress.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        notationStore.setSyncer(null);
        pushExecutor.shutdownNow();
        pushExecutor = null;
        pullExecutor.shutdownNow();
        pullExecutor = null;
        started = false;
    }

    void pullNotations() {
        if (!NetworkUtils.isOnline(connectivityManager)) {
            LogUtils.logDebug(TAG, "Not online, skipping notation pull.");
            return;
        }
        // The page token is read in a task that runs through runAfterTransaction. This thread
        // blocks on the task's result until a transaction callback has run it.
        FutureTask pullStart = new FutureTask(new Callable() {

            @Override
            public String call() {
                return notationStore.getFetchPageStart(bundleHistoryId);
            }

        });
        notationStore.runAfterTransaction(pullStart);
        try {
            String pageStart = (String) pullStart.get();
            (new PagePuller(pageStart)).pullPages();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    void pushNotations() {
        if (!NetworkUtils.isOnline(connectivityManager)) {
            LogUtils.logDebug(TAG, "Not online, skipping notation push.");
            return;
        }
        FutureTask pushStart = new FutureTask(new Callable() {

            @Override
            public GraphCursor call() {
                return notationStore.queryNeedsPush();
            }

        });
        // Same pattern as the pull: the needsPush query runs from a transaction callback while
        // this thread waits for the cursor.
        notationStore.runAfterTransaction(pushStart);
        try {
            GraphCursor cursor = (GraphCursor) pushStart.get();
            int rows = cursor.getCount();
            LogUtils.logDebug(TAG, "Pushing " + rows + " notations.");
            // One count per notation. Every path through PushCallback counts down exactly once:
            // when it finishes at once, when a response arrives, or when the request fails.
            CountDownLatch latch = new CountDownLatch(rows);
            for (int i = 0; i < rows; i++) {
                String notationId = (String) cursor.readAs(i, String.class);
                (new PushCallback(notationId, latch)).push();
            }
            cursor.close();

            // Waits at most 180 seconds for the pushes to finish, and returns at once when there
            // were zero rows. The next scheduled push starts 60 seconds after this returns.
            latch.await(180L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the push on the push thread, so it never overlaps a scheduled push. The store calls
     * this only while it holds this syncer, and start hands the syncer over only after the
     * executors exist.
     */
    public void requestPush() {
        pushExecutor.execute(new Runnable() {

            @Override
            public void run() {
                pushNotations();
            }

        });
    }

    /**
     * The bundle id is updated even when already started, so later pulls use the new id without
     * restarting the schedulers.
     */
    public synchronized void start(String bundleHistoryId) {
        this.bundleHistoryId = bundleHistoryId;
        if (started) {
            return;
        }
        pushExecutor = Executors.newSingleThreadScheduledExecutor();
        pushExecutor.scheduleWithFixedDelay(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pushNotations();
                                                }

                                            },
                0L, 60L, TimeUnit.SECONDS);
        pullExecutor = Executors.newSingleThreadScheduledExecutor();
        pullExecutor.scheduleWithFixedDelay(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pullNotations();
                                                }

                                            },
                0L, 60L, TimeUnit.SECONDS);
        // Attached only after both executors exist, so requestPush calls coming from the store
        // find pushExecutor set.
        notationStore.setSyncer(this);
        started = true;
    }

    class PagePuller {
        String pageStart;

        PagePuller(String pageStart) {
            this.pageStart = pageStart;
        }

        /**
         * Loops until the server reports no more results, a response has no body, or a request
         * throws IOException. The next-page token is saved after each page is handed to the store,
         * so the following pull continues from there.
         */
        public void pullPages() {
            String currentPageStart = pageStart;
            String accountId = apiContextStore.getApiContext().getAccount().s9id;
            boolean hasMore = true;
            while (hasMore) {
                try {
                    LogUtils.logDebug(TAG, "Pulling notations, pageStart = " + currentPageStart);
                    Response<List<Notation>> notationsResponse = notationsApi.getApiService().getNotations(bundleHistoryId, currentPageStart).execute().body();
                    // Retrofit returns a null body for non-success HTTP statuses, which ends this
                    // pull. The next scheduled pull starts again from the saved token.
                    if (notationsResponse == null) {
                        Log.w(TAG, "Notations API error, pageStart = " + currentPageStart);
                        return;
                    }
                    LogUtils.logDebug(TAG, "Processing " + notationsResponse.result.size() + " fetched notations");
                    Iterator iter = notationsResponse.result.iterator();
                    do {
                        if (!iter.hasNext()) {
                            break;
                        }
                        Notation n = (Notation) iter.next();

                        // Ignore notations that were created by other users
                        if (!n.producerId.equals(accountId)) {
                            continue;
                        }

                        // Ignore notations that have a root notation.
                        if (n.rootNotationId != null) {
                            continue;
                        }

                        // Fall back to the server id as client id
                        if (n.clientId == null) {
                            n.clientId = n.s9id;
                        }
                        notationStore.syncNotation(n);
                    } while (true);

                    // pageNext may be null; setFetchPageStart then stores its marker instead of a
                    // token.
                    Response.Info.Paging paging = notationsResponse.info.paging;
                    hasMore = paging.moreResults;
                    currentPageStart = paging.pageNext;
                    notationStore.setFetchPageStart(currentPageStart, bundleHistoryId);
                } catch (IOException e) {
                    Log.w(TAG, "Notations API error", e);
                    return;
                }
            }

        }

    }

    /**
     * Handles the push of one notation. push starts the request, and the server reply arrives in
     * onResponse or onFailure, which update the store and count down the shared latch.
     */
    class PushCallback implements Callback<Response<Notation>> {

        CountDownLatch latch;
        long lastModified;
        String notationId;

        /**
         * When a create reports ResourceAlreadyExists together with a resourceId, the server copy
         * is adopted. Its id is stored and needsPush stays true, so the next push sends an update
         * instead of another create. Any other error returns false.
         */
        boolean handleAlreadyExists(Response<Notation> response) {
            if (response == null || response.status == null || !response.status.statusCode.equals("ResourceAlreadyExists")) {
                return false;
            }
            String s9id = (String) response.status.statusDetails.get("resourceId");
            if (s9id == null) {
                return false;
            }
            LogUtils.logDebug(TAG, "Notation already created, setting s9id " + s9id);
            Map updates = new HashMap();
            updates.put("s9id", s9id);
            updates.put("needsPush", true);
            notationStore.updateFields(notationId, updates);
            return true;
        }

        // The notation was modified and in the mean time it was also deleted on the server,
        // just locally delete it.
        boolean handleNotFound(Response<Notation> response) {
            // Marks the local notation inactive and passes it to syncNotation, which removes every
            // local node with its s9id. Returns true even when the notation is already gone
            // locally.
            if (response == null || response.status == null || !response.status.statusCode.equals("ResourceNotFound")) {
                return false;
            }
            LogUtils.logDebug(TAG, "Modified notation deleted on server, deleting locally " + notationId);
            Notation notation = notationStore.getNotation(notationId);
            if (notation != null) {
                notation.active = false;
                notation.needsPush = false;
                notationStore.syncNotation(notation);
            }
            return true;
        }

        /**
         * Chooses the request from local state. Inactive with a server id is deleted, inactive
         * without one is settled locally, active without a server id is created, and any other
         * notation is updated. lastModified is kept so markSynced can tell whether an edit arrived
         * during the push.
         */
        void push() {
            Notation notation = notationStore.getNotation(notationId);
            LogUtils.logDebug(TAG, "Pushing notation: " + notation);
            if (notation == null) {
                latch.countDown();
                return;
            }
            lastModified = notation.lastModified;
            if (!notation.active) {
                if (notation.s9id == null) {
                    // Inactive notation without a server id, migrate it locally
                    notationStore.migrateLegacyNotation(notationId, lastModified);
                    latch.countDown();
                } else {
                    Call<Response<Notation>> call = notationsApi.getApiService().deleteNotation(notation.s9id);
                    call.enqueue(this);
                }
            } else if (notation.s9id == null) {
                Call<Response<Notation>> call = notationsApi.getApiService().createNotation(new Notation.CreateParams(notation));
                call.enqueue(this);
            } else {
                Call<Response<Notation>> call = notationsApi.getApiService().updateNotation(notation.s9id, new Notation.UpdateParams(notation));
                call.enqueue(this);
            }
        }

        PushCallback(String notationId, CountDownLatch latch) {
            this.notationId = notationId;
            this.latch = latch;
        }

        @Override
        public void onFailure(Call<Response<Notation>> call, Throwable t) {
            LogUtils.logDebug(TAG, "Notations API error: " + t);
            Response<Notation> errResponse = null;
            // Only an HttpException carries a parsed error body. Other failures leave errResponse
            // null, so both handlers decline and the notation stays flagged for the next push.
            if (t instanceof HttpException) {
                errResponse = (Response<Notation>) ((HttpException) t).getErrorResponse();
            }

            if (!handleAlreadyExists(errResponse) && !handleNotFound(errResponse)) {
                Log.w(TAG, "Notations API error", t);
            }
            latch.countDown();
        }

        @Override
        public void onResponse(Call<Response<Notation>> call, retrofit2.Response<Response<Notation>> response) {
            // A non-success status becomes an HttpException holding the parsed error body, or an
            // empty Response when the body can't be parsed. It is routed through onFailure so
            // error handling and the latch countdown happen in one place, and the return prevents
            // a second countdown.
            if (!response.isSuccessful()) {
                Response<Notation> error = null;
                try {
                    error = new Gson().fromJson(response.errorBody().charStream(), Response.class);
                } catch (RuntimeException ignored) {
                }
                onFailure(call, new HttpException(response.code(), error != null ? error : new Response<Notation>()));
                return;
            }
            String s9id = null;
            // A reply without a result leaves s9id null, and markSynced then keeps any id already
            // stored.
            if (response.body().result != null) {
                s9id = response.body().result.s9id;
            }

            notationStore.markSynced(notationId, s9id, lastModified);

            latch.countDown();
        }

    }
}
