/*
 * Keeps local CSO stores in step with the server by running push and pull tasks one at a time from
 * a queue. A scheduled pulse, or a call to scheduleSync, queues a push task per store, then pull
 * tasks, then a ConflictTask. Each task calls runNextTask when it finishes, and any network or
 * response failure calls cancelCurrentTask, which drops the whole queue. Pull tasks page through
 * remote objects and merge them, counting merged objects per root ID and type so the ConflictTask
 * can notify matching SyncObservers. Objects touching the observed root and object can be staged
 * instead of merged, and while the resulting ConflictListener is pending no new syncs are queued.
 * Last sync times per type decide which stores a pulse treats as stale.
 */
package app.sync;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Cso;

import api.service.DalnotixApiClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Attempts to keep stores in sync with current versions on the server.
 */
public class CsoSyncManager {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    static final String TAG = "e";

    /**
     * Delay between the end of one pulse and the start of the next, used until setPulseInterval
     * changes it.
     */
    public static final long DEFAULT_PULSE_MILLIS = TimeUnit.SECONDS.toMillis(60);

    public static final long CONFLICT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);

    /**
     * A default value when the maximum age for one type is not specified.
     */
    public static final long DEFAULT_MAX_AGE_MILLIS = TimeUnit.MINUTES.toMillis(3);

    /**
     * Determines how often the data of one type is consider stale, unless specified otherwise.
     */
    public static final Map MAX_AGE_BY_TYPE;

    /**
     * Answers and the two title lists go stale after 5 minutes, the other types after 3. Values
     * are boxed Long, which isStale casts back. The map is read-only, so setMaxAgeByType must be
     * given a new map rather than an edited copy of this one.
     */
    static
    {
        Map map = new HashMap();
        map.put(CsoType.ANSWER, TimeUnit.MINUTES.toMillis(5));
        map.put(CsoType.WIDGET, TimeUnit.MINUTES.toMillis(3));
        map.put(CsoType.FORM, TimeUnit.MINUTES.toMillis(3));
        map.put(CsoType.BOOKMARK, TimeUnit.MINUTES.toMillis(3));
        map.put(CsoType.FAVORITE_TITLES, TimeUnit.MINUTES.toMillis(5));
        map.put(CsoType.LAST_READ, TimeUnit.MINUTES.toMillis(5));
        MAX_AGE_BY_TYPE = Collections.unmodifiableMap(map);
    }

    /**
     * Conflict resolution delays per CSO type, in milliseconds.
     */
    public static final Map CONFLICT_DELAY_BY_TYPE;

    /**
     * Delays range from 10 seconds up to 30 seconds for bookmarks, and the map is read-only after
     * this block.
     */
    static
    {
        Map map = new HashMap();
        map.put(CsoType.ANSWER, TimeUnit.SECONDS.toMillis(20));
        map.put(CsoType.WIDGET, TimeUnit.SECONDS.toMillis(10));
        map.put(CsoType.FORM, TimeUnit.SECONDS.toMillis(10));
        map.put(CsoType.BOOKMARK, TimeUnit.SECONDS.toMillis(30));
        map.put(CsoType.FAVORITE_TITLES, TimeUnit.SECONDS.toMillis(10));
        map.put(CsoType.LAST_READ, TimeUnit.SECONDS.toMillis(10));
        CONFLICT_DELAY_BY_TYPE = Collections.unmodifiableMap(map);
    }

    /** Enables verbose logging. */
    public static boolean DEBUG = true;

    /**
     * The observer notified of pending conflicts, if any.
     */
    ConflictObserverEntry conflictObserverEntry;

    /** Set while stores are awaiting conflict resolution; no sync tasks are scheduled meanwhile. */
    ConflictListener conflictListener;

    /**
     * Source of the API service for push and pull calls, and of the API context that supplies the
     * site ID during a pulse.
     */
    final DalnotixApiClient appServices;
    final CsoStoreManager csoStoreManager;

    /**
     * Guards start and stop so that repeated calls of either do nothing.
     */
    private boolean started;
    /**
     * FIFO queue. runNextTask only ever removes the head, and at most one task runs at a time.
     */
    private final List<SyncTask> taskQueue = new ArrayList<SyncTask>();
    /**
     * Non-null while a task is running. startNextTaskIfIdle checks it so a second task never
     * starts alongside the first.
     */
    private SyncTask currentTask;
    /**
     * Recreated by each schedulePulse call and set to null by stop.
     */
    private ScheduledExecutorService scheduler;
    private long pulseMillis = CsoSyncManager.DEFAULT_PULSE_MILLIS;

    /** The root IDs to pull bundle history stores for. */
    private Set rootIds;

    // Notifying observers
    /** Tracks the number of updated objects per root ID and CSO type. */
    Map pendingCounts;
    /**
     * Maps each TypeKey (root ID and type) to a set of SyncObservers. removeObserver deletes sets
     * that become empty.
     */
    private Map observers;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Wall-clock time in milliseconds of the last completed push or pull per CsoType. markSynced
     * writes it and isStale reads it.
     */
    private Map lastSyncTimes;
    /** The maximum age per CSO type before a store is considered stale. */
    private Map maxAgeByType;

    // Public interface

    public interface SyncObserver {
        /**
         * Called on whatever thread runs the ConflictTask, not posted to mainHandler. It fires
         * only after at least one object was merged for a root ID and type this observer
         * registered for.
         */
        void onSynced();
    }

    public interface ConflictObserver {
        /**
         * Called when synced objects are awaiting conflict resolution.
         *
         * @param listener Resolves or dismisses the pending conflicts.
         */
        void onConflict( ConflictListener listener );
    }

    /**
     * resolve and dismiss both apply the staged merges of every affected store and clear the
     * pending listener. resolve passes the given filter and dismiss passes none. affects reports
     * whether any of those stores holds a staged sub-object for the root ID.
     */
    public interface ConflictListener {
        void resolve( CsoStore.RootFilter filter );
        void dismiss();
        boolean affects( String rootId );
    }

    // Constructor and setup

    /**
     * Creates a sync manager.
     *
     * @param appServices The services to connect to the server.
     * @param csoStoreManager The manager of the CSO stores.
     */
    public CsoSyncManager( DalnotixApiClient appServices, CsoStoreManager csoStoreManager) {
        // rootIds keeps insertion order, so a pulse queues pulls for bundle roots in the order the
        // roots were added.
        this.appServices = appServices;
        this.csoStoreManager = csoStoreManager;
        this.rootIds = new LinkedHashSet(  );
        this.pendingCounts = new HashMap();
        this.observers = new HashMap();
        this.lastSyncTimes = new HashMap(  );
        // Starts with the shared read-only defaults.
        this.maxAgeByType = MAX_AGE_BY_TYPE;
    }

    /**
     * Returns the sync observers of the given manager.
     */
    static Map getObservers( CsoSyncManager manager ) {
        // Returns the field itself without taking the manager's lock.
        return manager.observers;
    }

    /**
     * @return True if the store is globally scoped or belongs to a bundle history key.
     */
    private boolean isSyncable( CsoStore store )
    {
        // pulse only considers these two scopes. Stores of any other scope sync only through
        // scheduleSync or enqueuePush.
        return
            (store.getIdentity().scope == ScopeType.BUNDLE_HISTORY) ||
            (store.getIdentity().scope == ScopeType.GLOBAL);
    }

    synchronized void addPendingCount( String rootId, CsoType type, int amount )
    {
        // A zero amount leaves no key. A root and type therefore gets an entry, and later a
        // notification, only when objects were actually merged.
        if (amount == 0)
            return;
        // rootId must be non-null, because both TypeKey.equals and hashCode dereference it.
        // PullTask only calls this with a non-null root.
        TypeKey key = new TypeKey( rootId, type );
        // Amounts add up: adding 100 and then 37 for the same key stores 137.
        Integer currentPending = (Integer) pendingCounts.get( key );
        if (currentPending != null)
            pendingCounts.put( key, currentPending + amount );
        else
            pendingCounts.put( key, amount );
    }

    /**
     * Add a sync observer for an object type.
     *
     * @param rootId The root ID to observe.
     * @param type The CSO type to observe.
     * @param observer The callback that will be called when objects were synced
     */
    public synchronized void addObserver( String rootId, CsoType type, SyncObserver observer )
    {
        // The set is created lazily per key. Adding the same observer twice stores it once.
        TypeKey key = new TypeKey( rootId, type );
        Set set = (Set) observers.get( key );
        if (set == null)
        {
            set = new HashSet();
            observers.put( key, set );
        }
        set.add( observer );
    }

    /**
     * Add one root ID to all root IDs cached for subsequent pull tasks.
     *
     * @param rootId A bundle history key.
     */
    public synchronized void addRootId( String rootId )
    {
        // Duplicates are ignored. From the next pulse on, the new root gets its own pull for each
        // stale BUNDLE_HISTORY store.
        rootIds.add( rootId );
    }

    /**
     * A type that was never synced is stale. Otherwise it is stale once more than its maximum age
     * has passed. For a sync 4 minutes ago, ANSWER is still fresh against its 5 minutes, while
     * WIDGET is stale against its 3. Types missing from the map use the 3 minute default.
     */
    boolean isStale( CsoType type )
    {
        synchronized (this) {
            Long lastSync = (Long) lastSyncTimes.get( type );
            if (lastSync != null) {
                long maxAgeMillis;
                if (maxAgeByType.containsKey( type ))
                    maxAgeMillis = (Long) maxAgeByType.get( type );
                else
                    maxAgeMillis = DEFAULT_MAX_AGE_MILLIS;
                // The comparison is strict, so a store exactly at its maximum age still counts as
                // fresh.
                return (new Date().getTime() - lastSync) > maxAgeMillis;
            } else
                return true;
        }
    }

    /**
     * Cancels the running task's network call and drops every queued task, including any
     * ConflictTask. Nothing more runs until a new sync or pulse queues tasks.
     */
    synchronized void cancelCurrentTask()
    {
        if (currentTask != null )
            currentTask.cancel();
        currentTask = null;
        taskQueue.clear();
    }

    public synchronized ConflictListener getConflictListener() {
        return conflictListener;
    }

    /**
     * Shuts down the pulse thread only. The task queue and any running task are left as they are.
     */
    public synchronized void stop()
    {
        if (!started)
            return;
        started = false;
        scheduler.shutdownNow();
        scheduler = null;
    }

    /**
     * Remove the observer of pending conflicts.
     */
    public synchronized void removeConflictObserver( ConflictObserver observer )
    {
        // Throws AssertionError when no observer is set or when a different one is.
        // clearConflictObserver checks both conditions first, so it removes without throwing.
        if (conflictObserverEntry == null)
            throw new AssertionError( "Error removing an interactive conflict observer that does not exist" );
        else if (conflictObserverEntry.observer != observer)
            throw new AssertionError( "The current observer is not the one to be removed" );
        conflictObserverEntry = null;
    }

    /**
     * Removes a certain observer instance including all root IDs and CSO types linked
     * to it.
     */
    public synchronized void removeObserver( SyncObserver observer )
    {
        // Empty sets are collected here and removed after the loop. Removing keys while iterating
        // observers.keySet would throw ConcurrentModificationException.
        Set prunable = new HashSet();
        for (Object o : observers.keySet()) {
            TypeKey key = (TypeKey) o;
            Set set = (Set) observers.get( key );
            if (set.contains( observer ))
                set.remove( observer );
            if (set.isEmpty())
                prunable.add( key );
        }

        Iterator it = prunable.iterator();
        while (it.hasNext())
        {
            TypeKey key = (TypeKey) it.next();
            observers.remove( key );
        }
    }

    /**
     * Stops future pulse pulls for this root. Pull tasks already queued for it still run.
     */
    public synchronized void removeRootId( String rootId )
    {
        rootIds.remove( rootId );
    }

    /**
     * Each task calls this when it finishes. currentTask is cleared first, so an empty queue
     * leaves the manager idle. The head task's execute runs inside this lock, while its network
     * work continues asynchronously.
     */
    synchronized void runNextTask()
    {
        currentTask = null;
        if (taskQueue.isEmpty())
            return;
        currentTask = taskQueue.remove( 0 );
        if (currentTask != null)
            currentTask.execute();
    }

    /**
     * Used after enqueuing, so a new batch starts at once only when nothing is running. Otherwise
     * the running task's completion picks up the batch.
     */
    synchronized void startNextTaskIfIdle()
    {
        if (currentTask != null)
            return;
        runNextTask();
    }

    /**
     * Replacing any previous scheduler keeps a single pulse loop. The first pulse runs immediately
     * on a background thread, and each later one runs pulseMillis after the previous pulse
     * returns.
     */
    synchronized void schedulePulse()
    {
        if (scheduler != null)
            scheduler.shutdownNow();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay( new Runnable() {
            @Override
            public void run() {
                pulse();
            }
        }, 0, pulseMillis, TimeUnit.MILLISECONDS );
    }

    /**
     * Enqueue a push task without checking whether the CSO type is stale.
     * @param type The CSO type to push.
     */
    public synchronized void enqueuePush( CsoType type )
    {
        // Queued behind any waiting tasks. Unlike scheduleSync and pulse, it does not check for a
        // pending conflict listener.
        CsoStore store = csoStoreManager.getStoreFor( type );
        SyncTask pushTask = new PushTask( store );
        taskQueue.add( pushTask );
        startNextTaskIfIdle();
    }

    /**
     * Enqueues push tasks, then pull tasks for all stores of the given scope, followed by a
     * notification and conflict resolution task.
     *
     * @param rootId The root document ID.
     * @param scope The scope of the stores to sync.
     */
    public synchronized void scheduleSync( String rootId, ScopeType scope )
    {
        if (conflictListener != null)
        {
            LogUtils.logError( TAG, "Error: No sync tasks scheduled because of pending conflict resolution" );
            return;
        }

        // Two passes queue every push of the scope before any pull, so local changes are sent
        // before remote versions are fetched and merged.
        for (CsoStore store : (Collection<CsoStore>) csoStoreManager.getStores())
        {
            if (store.getIdentity().scope == scope)
            {
                if (DEBUG)
                    LogUtils.logVerbose( TAG, "Scheduling push task for CSO type: " + store.getIdentity().typeName );
                PushTask pushTask = new PushTask( store );
                taskQueue.add( pushTask );
            }
        }

        for (CsoStore store : (Collection<CsoStore>) csoStoreManager.getStores())
        {
            if (store.getIdentity().scope == scope)
            {
                if (DEBUG)
                    LogUtils.logVerbose( TAG, "Scheduling pull task for CSO type: " + store.getIdentity().typeName + ", rootId: " + rootId );
                // Every store of the scope is pulled for the given root, whether or not it is
                // stale.
                PullTask pullTask = new PullTask( store, rootId );
                taskQueue.add( pullTask );
            }
        }

        if (DEBUG)
            LogUtils.logVerbose( TAG, "Scheduling notification and conflict resolution task" );
        // Queued unconditionally here, so notification and the handling of staged conflicts always
        // follow this batch of pulls.
        ConflictTask notificationTask = new ConflictTask();
        taskQueue.add( notificationTask );
        startNextTaskIfIdle();
    }

    /**
     * Schedules push and pull tasks for all stale syncable stores, followed by a notification
     * and conflict resolution task when any pull task was queued.
     */
    synchronized void pulse()
    {
        if (DEBUG)
            LogUtils.logVerbose( TAG, "Sync pulse" );
        if (conflictListener != null) {
            if (DEBUG)
                LogUtils.logVerbose( TAG, "No sync tasks scheduled because of pending conflict resolution" );
            return;
        }

        // Calculate the site ID only once.
        ApiContext context = appServices.isStoreOperational() ? appServices.getApiContextStore().getApiContext() : null;
        // When the store is not operational the site ID stays null. GLOBAL stores are then pulled
        // with a null root, which also records no pending counts.
        String deprecatedRootId = null;
        if (context != null)
            deprecatedRootId = context.getSiteId();

        // Collected once so the push and pull passes cover the same stores. The HashSet gives no
        // fixed order between stores.
        Set staleStores = new HashSet();
        for (CsoStore store : (Collection<CsoStore>) csoStoreManager.getStores())
        {
            if (isSyncable( store ) && (isStale( store.getIdentity() )))
                staleStores.add( store );
        }

        Iterator it = staleStores.iterator();

        // First push, then pull
        while (it.hasNext())
        {
            CsoStore store = (CsoStore) it.next();
            if (DEBUG)
                LogUtils.logVerbose( TAG, "Scheduling push task for CSO type: " + store.getIdentity().typeName );
            PushTask pushTask = new PushTask( store );
            if (isSyncable( store ))
                taskQueue.add( pushTask );
        }

        // Stays false when the only stale stores are BUNDLE_HISTORY stores and no root IDs are
        // registered. In that case no ConflictTask is queued, though pushes still are.
        boolean isTaskQueued = false;

        it = staleStores.iterator();
        while (it.hasNext())
        {
            CsoStore store = (CsoStore) it.next();
            if (store.getIdentity().scope == ScopeType.BUNDLE_HISTORY)
            {
                // One pull per registered root: with roots A and B and two stale bundle stores,
                // four pull tasks are queued.
                Iterator it2 = rootIds.iterator();
                while (it2.hasNext())
                {
                    String rootId = (String) it2.next();
                    if (DEBUG)
                        LogUtils.logVerbose( TAG, "Scheduling pull task for CSO type: " + store.getIdentity().typeName + ", rootId: " + rootId );
                    PullTask pullTask = new PullTask( store, rootId );
                    taskQueue.add( pullTask );
                    isTaskQueued = true;
                }
            }
            else if (store.getIdentity().scope == ScopeType.GLOBAL)
            {
                if (DEBUG)
                    LogUtils.logVerbose( TAG, "Scheduling pull task for CSO type: " + store.getIdentity().typeName + ", rootId: " + deprecatedRootId );
                // A GLOBAL store is pulled once, with the site ID in place of a root ID.
                PullTask pullTask = new PullTask( store, deprecatedRootId );
                taskQueue.add( pullTask );
                isTaskQueued = true;
            }
        }

        if (isTaskQueued)
        {
            if (DEBUG)
                LogUtils.logVerbose( TAG, "Scheduling notification and conflict resolution task" );
            ConflictTask notificationTask = new ConflictTask();
            taskQueue.add( notificationTask );
        }

        startNextTaskIfIdle();
    }

    /**
     * Replaces the maximum age per CSO type.
     *
     * @param maxAgeByType A map of CSO type with Long Millisecond durations.
     */
    public synchronized void setMaxAgeByType( Map maxAgeByType ) {
        // The map is used as given. Its values must be Long millisecond durations, because isStale
        // casts them.
        this.maxAgeByType = maxAgeByType;
    }

    /**
     * Sets the observer notified of conflicts for the given root, object and CSO type.
     */
    public synchronized void setConflictObserver( String rootId, String objectId, CsoType type, ConflictObserver observer )
    {
        // Only one conflict observer exists at a time, and this call replaces any earlier one. The
        // entry watches exactly one type.
        Set types = new HashSet();
        types.add( type );
        conflictObserverEntry = new ConflictObserverEntry( rootId, objectId, types, observer );
    }

    /**
     * Changes the interval to try to pull updates if there are stale CSO types.
     * @param pulseMillis The interval in milliseconds.
     */
    public synchronized void setPulseInterval( long pulseMillis )
    {
        // An unchanged interval keeps the current schedule. A new interval restarts the scheduler
        // while started, which also fires an immediate pulse.
        if (this.pulseMillis == pulseMillis)
            return;
        this.pulseMillis = pulseMillis;
        if (started)
            schedulePulse();
    }

    /**
     * Only the first call has an effect: it starts the pulse loop.
     */
    public synchronized void start()
    {
        if (started)
            return;
        started = true;
        schedulePulse();
    }

    /**
     * If the conflict resolution observer is still pending, remove it.
     */
    public synchronized void clearConflictObserver( ConflictObserver observer )
    {
        // Does nothing when another observer has already replaced this one.
        if ((conflictObserverEntry != null) && (conflictObserverEntry.observer == observer))
            removeConflictObserver( observer );
    }

    /**
     * Records the current time as the type's last sync. Pull and push tasks call this only after
     * their last page or row, never on a failure path.
     */
    synchronized void markSynced(CsoType type) {
        lastSyncTimes.put( type, new Date().getTime() );
    }

    // Supporting classes

    /**
     * A task in the sync queue.
     */
    abstract class SyncTask {

        /**
         * Must stop any outstanding network work. The manager clears the queue itself.
         */
        abstract void cancel();
        /**
         * Must eventually call runNextTask or cancelCurrentTask. Otherwise currentTask stays set
         * and the queue stalls.
         */
        abstract void execute();

    }

    /**
     * Value key for the pendingCounts and observers maps. Two keys are equal when their root IDs
     * are equal and their types identical.
     */
    static class TypeKey {

        public String rootId;
        public CsoType type;

        public TypeKey(String rootId, CsoType type)
        {
            this.rootId = rootId;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TypeKey typeKey = (TypeKey) o;
            return this.rootId.equals(typeKey.rootId) && this.type == typeKey.type;
        }

        @Override
        public int hashCode()
        {
            // Uses the usual multiply-by-31 combination of the two fields.
            return 31 * rootId.hashCode() + type.hashCode();
        }
    }

    /**
     * The observer of interactive conflicts for one root and object.
     */
    static class ConflictObserverEntry {

        String rootId;
        String objectId;
        /**
         * PullTask tests this with contains on the store's type. setConflictObserver puts exactly
         * one type in it.
         */
        Set types;
        ConflictObserver observer;

        ConflictObserverEntry( String rootId, String objectId, Set types, ConflictObserver observer )
        {
            this.rootId = rootId;
            this.objectId = objectId;
            this.types = types;
            this.observer = observer;
        }

    }

    /**
     * Connected to a certain store to retrieve remote CSOs and store them.
     */
    class PullTask extends SyncTask implements Callback
    {
        final CsoStore store;
        final String rootId;
        private Call call;
        /**
         * Objects received across all pages of this task. It tells an empty first page apart from
         * an empty later page.
         */
        private int count;

        PullTask( CsoStore store, String rootId)
        {
            this.store = store;
            this.rootId = rootId;
        }

        @Override
        void cancel()
        {
            // Nulling the field after cancelling keeps a second cancel from acting on the same
            // call.
            if (call != null)
            {
                call.cancel();
                call = null;
            }
        }

        @Override
        void execute()
        {
            // Merges this store staged earlier are applied first, with no filter, before new pages
            // arrive.
            store.applyAwaitingMerges( null );

            // Waits for the store's pending work, so getLatestUpdate reflects everything already
            // merged.
            store.runOnFinish( new Runnable()
            {
                @Override
                public void run()
                {
                    double latestUpdate = store.getLatestUpdate();
                    if (DEBUG)
                        LogUtils.logVerbose( TAG, "Start pulling: " + latestUpdate + ", rootId: " + rootId + ", csoType: " + store.getIdentity().typeName );
                    // The newest local update time becomes the page token, so the server is asked
                    // for newer objects only. A latest update of 1700.5 is sent as the token
                    // "1700.5".
                    String pageToken = String.valueOf( latestUpdate );
                    fetchPage(pageToken);
                }
            } );
        }

        void fetchPage(String pageToken )
        {
            // Page size is fixed at 100 objects. rootId is null for a GLOBAL store pulled without
            // a site ID.
            call = appServices.getApiService().getCsos(store.getIdentity().typeName, String.valueOf( 100 ), pageToken, rootId);
            call.enqueue( PullTask.this );
        }

        @Override
        public void onFailure(Call apiCall, Throwable t)
        {
            // Any transport error drops the whole queue, and this task does not mark the type
            // synced.
            call = null;
            if (DEBUG)
                LogUtils.logVerboseWithThrowable( TAG, "API failure when pushing CSO type: " + store.getIdentity().typeName, new Exception( t ) );
            cancelCurrentTask();
        }

        @Override
        public void onResponse(Call apiCall, retrofit2.Response apiResponse)
        {
            // Retrofit gives a null body for a non-2xx response, and that cancels the queue the
            // same way a failure does.
            final Response<List<Cso>> response = (Response<List<Cso>>) apiResponse.body();
            call = null;
            if (response == null)
            {
                cancelCurrentTask();
                return;
            }
            count += response.result.size();
            if (DEBUG)
                LogUtils.logVerbose( TAG, "Received " + response.result.size() + " objects, total: " + count );

            // The server has sent zero records and from the first pull task there is not a single record
            if ((response.result.size() == 0) && (count == 0))
            {
                markSynced(store.getIdentity());
                runNextTask();
            }
            else
            {
                // A next token is taken only when the server reports more results. Otherwise this
                // page is the last.
                final String nextToken;
                if ((response.info != null) && (response.info.paging != null) && response.info.paging.moreResults )
                    nextToken = response.info.paging.pageNext;
                else
                    nextToken = null;

                Set staleRecords;
                List records;
                // The observer entry is read under the manager's lock, because setConflictObserver
                // and removeConflictObserver replace it inside synchronized methods.
                synchronized (CsoSyncManager.this) {
                    // Objects of the observed root and object that the store selects are staged
                    // for conflict resolution instead of merged
                    ConflictObserverEntry entry = conflictObserverEntry;
                    if ((entry != null) && entry.types.contains(store.getIdentity()))
                    {
                        records = new ArrayList();
                        Set remoteChanges = new HashSet();
                        for (Cso cso : response.result) {
                            // With root R and object O observed, an object (S, O) or (R, P) is
                            // merged straight away. An object (R, O) or (R, no object ID) becomes
                            // a candidate. Of the candidates, those the store reports as outdated
                            // are held back and the rest are merged.
                            if (!conflictObserverEntry.rootId.equals( cso.rootId ))
                                records.add( cso );
                            else if ((cso.objectId != null) && (!conflictObserverEntry.objectId.equals( cso.objectId )))
                                records.add( cso );
                            else
                                remoteChanges.add( cso );
                        }
                        staleRecords = store.selectOutdated( remoteChanges );
                        remoteChanges.removeAll( staleRecords );
                        records.addAll( remoteChanges );
                    }
                    else
                    {
                        records = response.result;
                        staleRecords = null;
                    }
                }

                // Staged objects wait for the conflict listener. They are released by resolve, by
                // dismiss, or by the next pull task on this store.
                if (staleRecords != null)
                    store.stageAwaitingMerge( staleRecords );

                // Only the objects actually merged are counted. A null root records nothing, so no
                // observer is notified for that pull.
                if (rootId != null)
                    addPendingCount( rootId, store.getIdentity(), records.size() );
                store.enqueueMerge( records );

                // The next page is requested only after this page is committed, so pages are
                // applied in order and the type is marked synced only after the final commit.
                store.commitThen(new Runnable() {
                    @Override
                    public void run() {
                        if (nextToken != null)
                        {
                            if (DEBUG)
                                LogUtils.logVerbose( TAG, "Pulling next page for CSO type: " + store.getIdentity().typeName );
                            fetchPage(nextToken);
                        }
                        else
                        {
                            if (DEBUG)
                                LogUtils.logVerbose( TAG, "End pulling for CSO type: " + store.getIdentity().typeName );
                            markSynced(store.getIdentity());
                            runNextTask();
                        }
                    }
                });
            }
        }

    }

    /**
     * Notifies sync observers and hands the stores awaiting merges to the conflict observer.
     */
    class ConflictTask extends SyncTask {

        /**
         * Nothing to cancel, because this task makes no network call.
         */
        @Override
        void cancel()
        {
        }

        @Override
        void execute()
        {
            // notifyObservers already hands the queue to the next task. The rest of this method
            // does not advance the queue again.
            notifyObservers();

            // A snapshot of the entry, so the code below uses one consistent observer even if the
            // field changes.
            final ConflictObserverEntry entry = conflictObserverEntry;
            final Set awaiting = new HashSet();
            for (CsoStore store : (Collection<CsoStore>) csoStoreManager.getStores()) {
                if (store.hasAwaitingMerges())
                    awaiting.add( store );
            }
            // With nothing staged, no listener is created and syncing continues unblocked.
            if (awaiting.isEmpty())
                return;

            // The listener covers only the stores that held staged merges at this moment. Its
            // presence makes scheduleSync and pulse return early until resolve or dismiss sets it
            // back to null.
            conflictListener = new ConflictListener()
            {
                @Override
                public void resolve(CsoStore.RootFilter filter) {
                    Iterator it;
                    it = awaiting.iterator();
                    while (it.hasNext())
                    {
                        CsoStore store = (CsoStore) it.next();
                        // resolve passes the caller's filter to every awaiting store, whereas
                        // dismiss passes null.
                        store.applyAwaitingMerges( filter );
                    }
                    conflictListener = null;
                }

                @Override
                public void dismiss() {
                    Iterator it = awaiting.iterator();
                    while (it.hasNext())
                    {
                        CsoStore store = (CsoStore) it.next();
                        store.applyAwaitingMerges( null );
                    }
                    conflictListener = null;
                }

                @Override
                public boolean affects(String rootId) {
                    Iterator it = awaiting.iterator();
                    while (it.hasNext())
                    {
                        CsoStore store = (CsoStore) it.next();
                        if (store.hasAwaitingSubObject( rootId ))
                            return true;
                    }
                    return false;
                }
            };

            // Without an observer, the staged objects are released at once through dismiss, so
            // syncing is blocked only during this call.
            if (entry == null)
                conflictListener.dismiss();
            else
            {
                try
                {
                    // The observer chooses when to call resolve or dismiss. If it throws, the
                    // error is logged and the listener stays set.
                    entry.observer.onConflict( conflictListener );
                }
                catch (Exception e)
                {
                    LogUtils.logErrorWithThrowable( TAG, "Exception thrown when executing onConflict from observer: " + entry.observer.toString(), e );
                }
            }
        }

        /**
         * Only the keys of pendingCounts matter, not the counts. An observer registered under
         * several keys is notified once, because the set removes duplicates.
         */
        void notifyObservers()
        {
            Set notifiables = new HashSet();
            synchronized (CsoSyncManager.this)
            {
                Iterator it = pendingCounts.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    Set set = (Set) (observers.get( entry.getKey() ));
                    if (set != null)
                        notifiables.addAll( set );
                }
            }
            // Clearing the counts starts a new tally for the next batch of pulls.
            pendingCounts.clear();

            // Callbacks run after the manager's lock is released, and an observer that throws does
            // not stop the others.
            Iterator it = notifiables.iterator();
            while (it.hasNext())
            {
                SyncObserver observer = (SyncObserver) it.next();
                try
                {
                    observer.onSynced();
                }
                catch (Exception e)
                {
                    LogUtils.logErrorWithThrowable( TAG, "Exception thrown when executing onConflict from observer: " + observer.toString(), e );
                }
            }

            // Advances the queue once all observers have been called.
            runNextTask();
        }

    }

    /**
     * Connected to a certain store to push CSOs.
     */
    class PushTask extends SyncTask implements Callback
    {
        private final CsoStore store;

        private Call call;
        /**
         * Position over the store's local rows to push. Each successful response moves it to the
         * next row.
         */
        private CsoStore.CsoCursor cursor;

        PushTask( final CsoStore store )
        {
            this.store = store;
        }

        @Override
        void cancel()
        {
            if (call != null)
                call.cancel();
        }

        @Override
        void execute()
        {
            // Waits for the store's pending work before the cursor is opened.
            store.runOnFinish( new Runnable()
            {
                @Override
                public void run()
                {
                    startPush();
                }
            } );
        }

        void push()
        {
            try
            {
                // No cursor or no current row means there is nothing to push, and the type counts
                // as synced.
                if (cursor == null)
                {
                    markSynced(store.getIdentity());
                    runNextTask();
                    return;
                }
                final Cso cso = cursor.getCso();
                if (cso == null)
                {
                    markSynced(store.getIdentity());
                    runNextTask();
                    return;
                }
                // Inactive rows are deletions.
                if (!cso.active)
                {
                    // Without a server ID the object was never created remotely. The row is only
                    // marked deleted locally, and the next row is pushed at once by recursion,
                    // with no network call.
                    if (cso.s9id == null)
                    {
                        if (DEBUG)
                            LogUtils.logVerbose( TAG, "Marking inactive object as pushed: " + cso.csoType + ", " + cso.rootId + ", " + cso.objectId + ", " + cso.subObjectId );
                        cursor.markCurrentDeleted();
                        if (cursor.moveNext())
                            push();
                        else
                        {
                            markSynced(store.getIdentity());
                            runNextTask();
                        }
                    }
                    else
                    {
                        // Rows with a server ID are deleted on the server. onResponse marks the
                        // row deleted once the call succeeds.
                        call = appServices.getApiService().deleteCso( cso.s9id );
                        call.enqueue( PushTask.this );
                        if (DEBUG)
                            LogUtils.logVerbose( TAG, "Pushing object (DELETE): " + cso.csoType + ", " + cso.rootId + ", " + cso.objectId + ", " +  cso.subObjectId );
                    }
                }
                else
                {
                    Cso.CreateOrUpdateParam cou = new Cso.CreateOrUpdateParam( cso );
                    // A null payload is sent as an empty map.
                    if (cou.data == null)
                        cou.data = Collections.emptyMap();
                    CsoType csoType = store.getIdentity();
                    // For these two types the request parameter carries no object or sub-object
                    // ID.
                    if ((csoType == CsoType.FAVORITE_TITLES) || (csoType == CsoType.LAST_READ))
                    {
                        cou.objectId = null;
                        cou.subObjectId = null;
                    }
                    call = appServices.getApiService().createOrUpdateCso( cou );
                    call.enqueue( PushTask.this );
                    if (DEBUG)
                        LogUtils.logVerbose( TAG, "Pushing object: " + cso.csoType + ", " + cso.rootId + ", " + cso.objectId + ", " +  cso.subObjectId + ", clientUpdateAt: " + cso.clientUpdateDate );
                }
            }
            catch (Exception e)
            {
                // Any exception while reading the cursor or building a request is logged, recorded
                // with Firebase Crashlytics, and then drops the whole queue.
                LogUtils.logErrorWithThrowable( TAG, "Error pushing CSOs", e );
                FirebaseCrashlytics.getInstance().recordException( e );
                cancelCurrentTask();
            }
        }

        void startPush()
        {
            // A fresh cursor is opened on each run of this task.
            cursor = store.openCursor();
            push();
        }

        @Override
        public void onFailure(Call apiCall, Throwable t)
        {
            // A network failure drops the queue, and the current row is neither given a server ID
            // nor marked deleted.
            call = null;
            if (DEBUG)
                LogUtils.logVerboseWithThrowable( TAG, "API failure when pushing CSO type: " + store.getIdentity().typeName, new Exception( t ) );
            cancelCurrentTask();
        }

        @Override
        public void onResponse(Call apiCall, retrofit2.Response apiResponse)
        {
            // A non-2xx status is handled like a failure, and the current row is left as it was.
            if (!apiResponse.isSuccessful())
            {
                call = null;
                cancelCurrentTask();
                return;
            }
            // The cursor still points at the row that was sent, because it only moves after a
            // response.
            Cso cso = cursor.getCso();
            if (cso.active)
            {
                Response<Cso> response = (Response<Cso>) apiResponse.body();
                call = null;
                if (DEBUG)
                    LogUtils.logVerbose( TAG, "Object pushed, s9id: " + response.result.s9id + ", rootId/objectId/subObjectId: " + response.result.rootId + ", " + response.result.objectId + ", " + response.result.subObjectId );
                // Stores the server ID and creation time on the row, so a later deletion of this
                // object takes the server DELETE path.
                cursor.setCurrentValues( response.result.s9id, response.result.createdAt );
            }
            else
            {
                if (DEBUG)
                    LogUtils.logVerbose( TAG, "Object deleted, s9id: " + cso.s9id );
                cursor.markCurrentDeleted();
            }

            // Rows go to the server one request at a time in cursor order. The type is marked
            // synced only after the last row.
            if (cursor.moveNext())
                push();
            else
            {
                markSynced(store.getIdentity());
                runNextTask();
            }
        }

    }

}
