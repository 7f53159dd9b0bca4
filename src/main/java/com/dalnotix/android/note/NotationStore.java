/*
 * Keeps notations as named child nodes of one "notations" object in the graph database, keyed by
 * client id, next to a per-bundle map of fetch-page start tokens. initialize must succeed first,
 * because every other method reads the store node and database it assigns. Local edits go through
 * saveNotation or markModified, which set needsPush and stamp lastModified. The syncer finds those
 * notations with queryNeedsPush and reports back through markSynced, which clears the flag only if
 * no newer edit arrived. Server data comes in through syncNotation, which never overwrites a node
 * still waiting to be pushed, and registered listeners are told of changes from transaction
 * success callbacks.
 */
package com.dalnotix.android.note;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.objectgraph.AbortTransactionException;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.s9object.Notation;

import graph.GraphCursor;
import graph.GraphDatabase;
import graph.GraphListener;
import graph.GraphNode;
import graph.Query;
import graph.Key;
import graph.Singleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotationStore {
    public static final String TAG = NotationStore.class.getSimpleName();

    public static class NotationStoreException extends Exception {
        public NotationStoreException(String message) {
            super(message);
        }
    }

    public static interface NotationListener {

        public void onNotationChanged(String notationId);
        public void onNotationRemoved(String notationId);

    }

    /**
     * Registered listeners, notified from transaction success callbacks. Because this is a set,
     * adding the same listener twice keeps one entry.
     */
    private Set listeners = new HashSet();
    private GraphNode notationObjects;
    private GraphDatabase graph;
    /**
     * Set by the syncer while it runs and null otherwise. Writes that flag a notation for push ask
     * for an immediate push only when this is present.
     */
    private NotationSyncer syncer;

    public void addListener(NotationListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Deactivation is an ordinary local modification, so the notation is queued for push. The
     * syncer then deletes it on the server, or settles it locally if it never got a server id.
     */
    public void markInactive(String notationId) {
        Map changes = new HashMap();
        changes.put("active", false);

        markModified(notationId, changes);
    }

    /**
     * Looks up this bundle's stored token in the notationsFetchPageStart map that initialize
     * creates. When no string is stored for the bundle, the pull starts from "0.0".
     */
    String getFetchPageStart(String bundleHistoryId) {
        String result = notationObjects.getValue(
                graph.findSymbol("notationsFetchPageStart"), GraphNode.class).getByName(bundleHistoryId, String.class);
        if (result == null) {
            result = "0.0";
        }
        return result;
    }

    public GraphCursor queryNotations(String bundleHistoryId, String parentId) {
        // A missing symbol means no node has ever stored that field. No notation can match, so an
        // empty cursor is returned instead of querying with a null key.
        if (graph.findSymbol("bundleHistoryId") == null ||
                graph.findSymbol("exhibitId") == null ||
                graph.findSymbol("active") == null ||
                graph.findSymbol("startNodeId") == null) {
            return new GraphCursor(null);
        }
        // Narrows the store to the bundle, then to entries whose exhibitId equals parentId, then
        // to active ones, and orders the result by startNodeId.
        Query query = Query.orderBy(
                Query.whereFlag(
                        Query.where(
                                notationObjects.findByValue(graph.findSymbol("bundleHistoryId"), GraphNode.Operator.EQ, bundleHistoryId),
                                graph.findSymbol("exhibitId"), GraphNode.Operator.EQ, parentId),
                        graph.findSymbol("active"), true),
                graph.findSymbol("startNodeId"), true);
        return new GraphCursor(query);
    }

    public GraphCursor queryNeedsPush() {
        Key needsPushSymbol = graph.findSymbol("needsPush");
        if (needsPushSymbol == null) {
            // Without the symbol no notation has a needsPush value, so there is nothing to push.
            return new GraphCursor(null);
        }
        Query query = notationObjects.findByKey(
                needsPushSymbol, GraphNode.Operator.EQ, true);
        return new GraphCursor(query);
    }

    public Notation getNotation(String notationId) {
        GraphNode obj = notationObjects.getByName(notationId, GraphNode.class);
        if (obj == null) {
            return null;
        }
        return (Notation) obj.toObject(Notation.class);
    }

    /**
     * Reads rows only when the cursor has exactly one column and treats each row as a notation
     * node. Any other column count gives an empty list, and rows that don't convert to a Notation
     * are dropped.
     */
    public List toNotationList(GraphCursor cursor) {
        List result = new ArrayList();
        if (cursor.getColumn() == 1) {
            for (int row = 0, count = cursor.getCount(); row < count; row++) {
                Notation notation = (Notation) ((GraphNode) cursor.readAs(row, GraphNode.class)).
                        toObject(Notation.class);
                if (notation != null) {
                    result.add(notation);
                }
            }
        }
        return result;
    }

    public GraphCursor queryBundleNotations(String bundleHistoryId) {
        // Same guard as in queryNotations: without these symbols nothing can match.
        if (graph.findSymbol("bundleHistoryId") == null || graph.findSymbol("active") == null) {
            return new GraphCursor(null);
        }
        // Unlike queryNotations, this has no parent filter and no ordering.
        Query query = Query.whereFlag(
                notationObjects.findByValue(graph.findSymbol("bundleHistoryId"), GraphNode.Operator.EQ, bundleHistoryId),
                graph.findSymbol("active"), true);
        return new GraphCursor(query);
    }

    /**
     * Used by the push path for an inactive notation that has no server id. Inside the transaction
     * it re-reads the stored s9id. If an id was stored in the meantime, the notation is flagged so
     * a push deletes the server copy. Otherwise nothing exists on the server, and markSynced runs
     * as a further transaction that clears the flag if the notation wasn't edited after
     * lastModified was read.
     */
    void migrateLegacyNotation(final String notationId, final long lastModified) {
        graph.submit(new GraphListener() {

            // Failures are reported to Crashlytics after the default handling. Nothing is retried
            // here, but needsPush stays set, so a later push run picks the notation up again.
            @Override
            public void onFailure(Exception ex) {
                super.onFailure(ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            @Override
            public void run(GraphDatabase readableDatabase, GraphDatabase.Editor editor) {
                GraphNode notationNode = notationObjects.getByName(notationId, GraphNode.class);
                if (notationNode == null) {
                    // The notation no longer exists. Ignore.
                    return;
                }
                String s9id = notationNode.getValue(readableDatabase.findSymbol("s9id"), String.class);
                if (s9id != null) {
                    LogUtils.logDebug(TAG,
                            "Old needsPush value should be true. Actual: " + notationNode.getValue(readableDatabase.findSymbol("needsPush"), Boolean.class));
                    // The notation exists on the server, mark it for push.
                    notationNode.setValue(editor, readableDatabase.findSymbol("needsPush"), true);
                } else {
                    markSynced(notationId, null, lastModified);
                }
            }

        });
    }

    /**
     * Records the outcome of a successful push. s9id is null when the server returned no id, and
     * in that case the stored id is left as it is.
     */
    void markSynced(final String notationId, final String s9id, final long lastModified) {
        graph.submit(new GraphListener() {

            @Override
            public void onFailure(Exception ex) {
                super.onFailure(ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            @Override
            public void run(GraphDatabase readableDatabase, GraphDatabase.Editor editor) {
                GraphNode notationNode = notationObjects.getByName(notationId, GraphNode.class);
                if (notationNode == null) {
                    // The notation was deleted in the middle of the push
                    return;
                }
                if (s9id != null) {
                    notationNode.setValue(
                            editor, editor.getOrCreateSymbol("s9id"), s9id);
                }
                // There might have been a change in between push completing
                // and markSynced being called, so make sure that this is the same one
                // that got pushed.
                long storedLastModified = notationNode.getValue(readableDatabase.findSymbol("lastModified"), Number.class).longValue();
                // Example: the push read lastModified 1000. If the user edits before this runs,
                // the node holds 2000, so needsPush stays true and the next push sends the newer
                // edit. If the node still holds 1000, the flag is cleared.
                if (storedLastModified == lastModified) {
                    notationNode.setValue(editor, readableDatabase.findSymbol("needsPush"), false);
                } else {
                    notationNode.setValue(editor, readableDatabase.findSymbol("needsPush"), true);
                }
            }

        });
    }

    /**
     * Creates the store if needed and checks its version inside one transaction run through
     * execute, then binds this instance to it. Every other method dereferences notationObjects or
     * graph, so this must succeed before any of them are called.
     */
    public void initialize(GraphDatabase graph) throws NotationStoreException {
        boolean success = graph.execute(new GraphListener() {

            @Override
            public void run(GraphDatabase readableDatabase, GraphDatabase.Editor editor) throws AbortTransactionException {
                Key notationsSymbol = editor.getOrCreateSymbol("notations");
                GraphNode notationStore = readableDatabase.getRootObject().getValue(notationsSymbol, GraphNode.class);
                if (notationStore == null) {
                    notationStore = editor.newObject();
                    readableDatabase.getRootObject().setValue(editor, notationsSymbol, notationStore);
                }

                Key storeVersionSymbol = editor.getOrCreateSymbol("notationStoreVersion");
                Number storeVersion = notationStore.getValue(storeVersionSymbol, Number.class);
                if (storeVersion == null) {
                    // A freshly created store is stamped with the current version, so the check
                    // below rejects only stores that hold a lower version.
                    storeVersion = 0x10000;
                    notationStore.setValue(editor, storeVersionSymbol, storeVersion);
                }
                if (storeVersion.intValue() < 0x10000) {
                    throw new AbortTransactionException("Unsupported notation store version. Reinstall app.");
                }

                // Per-bundle map, keyed by bundle history id, that getFetchPageStart reads and
                // setFetchPageStart writes.
                Key fetchPageStartSymbol = editor.getOrCreateSymbol("notationsFetchPageStart");
                GraphNode fetchPageStarts = notationStore.getValue(fetchPageStartSymbol, GraphNode.class);
                if (fetchPageStarts == null) {
                    fetchPageStarts = editor.newObject();
                    notationStore.setValue(editor, fetchPageStartSymbol, fetchPageStarts);
                }
            }

        });
        if (!success) {
            throw new NotationStoreException(
                    "Failed to create notation store object.");
        }
        // Read again outside the transaction. The fields are assigned only once this lookup
        // succeeds, so on any failure they stay unset.
        GraphNode notationStore = graph.getRootObject().getValue(graph.findSymbol("notations"), GraphNode.class);
        if (notationStore == null) {
            throw new NotationStoreException("Failed to obtain the notation store object");
        }
        this.notationObjects = notationStore;
        this.graph = graph;
    }

    public void removeListener(NotationListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * The transaction body is empty; what matters are the callbacks. They run the task whether the
     * transaction succeeds or fails, so a caller blocking on a FutureTask passed in here is
     * released either way.
     */
    void runAfterTransaction(final Runnable task) {
        graph.submit(new GraphListener() {

            @Override
            public void onFailure(Exception ex) {
                task.run();
            }

            @Override
            public void onSuccess() {
                task.run();
            }

            @Override
            public void run(GraphDatabase readableDatabase, GraphDatabase.Editor editor) {
                // Empty
            }

        });
    }

    /**
     * Stamps needsPush and lastModified on the caller's object before submitting. The written node
     * therefore carries both values, and markSynced can compare lastModified later.
     */
    public void saveNotation(final Notation notation) {
        notation.needsPush = true;
        notation.lastModified = (new Date()).getTime();
        graph.submit(new GraphListener() {

            @Override
            public void onFailure(Exception ex) {
                super.onFailure(ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            @Override
            public void onSuccess() {
                // Listeners hear of the change only after the write succeeds. The attached syncer,
                // if any, is then asked to push without waiting for its next scheduled run.
                for (Iterator iter = listeners.iterator(); iter.hasNext();) {
                    NotationListener listener = (NotationListener) iter.next();
                    listener.onNotationChanged(notation.clientId);
                }

                if (syncer != null) {
                    syncer.requestPush();
                }
            }

            @Override
            public void run(GraphDatabase readableDatabase, GraphDatabase.Editor editor) {
                // Writes a new node and stores it under clientId. Any previous node for that id is
                // replaced, not merged into.
                GraphNode node = editor.newObject();
                node.writeObject(editor, notation, null);
                notationObjects.setNamedField(editor, notation.clientId, node);
            }

        });
    }

    /**
     * Saves the server's next-page token for one bundle. A null token is stored as
     * Singleton.INSTANCE rather than left absent.
     */
    void setFetchPageStart(final String fetchPageStart, final String bundleHistoryId) {
        graph.submit(new GraphListener() {

            @Override
            public void onFailure(Exception ex) {
                super.onFailure(ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            @Override
            public void run(GraphDatabase readableDatabase, GraphDatabase.Editor editor) {
                GraphNode fetchPageStarts = notationObjects.getValue(readableDatabase.findSymbol("notationsFetchPageStart"), GraphNode.class);
                if (fetchPageStart != null) {
                    fetchPageStarts.setNamedField(
                            editor, bundleHistoryId, fetchPageStart);
                } else {
                    // No next page to start from.
                    fetchPageStarts.setNamedField(
                            editor, bundleHistoryId, Singleton.INSTANCE);
                }
            }

        });
    }

    public void setSyncer(NotationSyncer sync) {
        syncer = sync;
    }

    /**
     * Applies a notation received from the server. The changed flag is written in run and read in
     * onSuccess, and it decides whether listeners are told.
     */
    void syncNotation(final Notation notation) {
        graph.submit(new GraphListener() {

            boolean changed = true;

            @Override
            public void onFailure(Exception ex) {
                super.onFailure(ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            @Override
            public void onSuccess() {
                if (changed) {
                    for (Iterator iter = listeners.iterator(); iter.hasNext();) {
                        NotationListener listener = (NotationListener) iter.next();
                        listener.onNotationChanged(notation.clientId);
                        listener.onNotationRemoved(notation.clientId);
                    }
                }
            }

            @Override
            public void run(GraphDatabase readableDatabase, GraphDatabase.Editor editor) {
                // An inactive server notation removes every local node that carries the same s9id.
                // changed ends false when no node matched, or when a matched node was already
                // inactive locally.
                if (!notation.active) {
                    Query query = notationObjects
                            .findByKey(editor.getOrCreateSymbol("s9id"), GraphNode.Operator.EQ, notation.s9id);
                    GraphCursor results = new GraphCursor(query);
                    int rows = results.getCount();
                    if (rows == 0) {
                        changed = false;
                    }
                    for (int row = 0; row < rows; row++) {
                        String clientId = (String) results.readAs(row, String.class);
                        // clientId is overwritten with each removed id, so listeners are notified
                        // with the last id removed.
                        notation.clientId = clientId;
                        Log.v(TAG, "Deleting notation " + clientId + " from local storage.");
                        GraphNode existingNote = notationObjects.getByName(clientId, GraphNode.class);
                        if (!existingNote.getValue(readableDatabase.findSymbol("active"), Boolean.class)) {
                            changed = false;
                        }
                        notationObjects.clearNamedKey(editor, clientId);
                    }
                    results.close();

                    return;
                }
                // A stored node still flagged needsPush holds local edits not yet sent, so server
                // data is not written over it. A later push sends the local version instead.
                GraphNode node = notationObjects.getByName(notation.clientId, GraphNode.class);
                if (node != null) {
                    Boolean needsPush = node.getValue(readableDatabase.findSymbol("needsPush"), Boolean.class);
                    if (needsPush) {
                        Log.v(TAG, "Skipping sync of locally modified notation " + notation.clientId);
                        return;
                    }
                }
                if (node == null) {
                    node = editor.newObject();
                    Log.v(TAG, "Creating notation " + notation.clientId + ", s9id " + notation.s9id);
                    notationObjects.setNamedField(
                            editor, notation.clientId, node);
                } else {
                    // An update equal to the stored notation is still written, but changed becomes
                    // false, so no listener is notified.
                    Notation existing = (Notation) node.toObject(Notation.class);
                    if (existing.equals(notation)) {
                        changed = false;
                    }
                    Log.v(TAG, "Updating notation " + notation.clientId + ", s9id " + notation.s9id);
                }
                node.writeObject(editor, notation, null);
            }

        });
    }

    /**
     * Sets each given field on the stored node and clears fields whose value is null. Field names
     * become symbols, which are created if new. An unknown notation id writes nothing.
     */
    void updateFields(final String notationId, final Map fields) {
        graph.submit(new GraphListener() {

            @Override
            public void onFailure(Exception ex) {
                super.onFailure(ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            @Override
            public void onSuccess() {
                for (Iterator iter = listeners.iterator(); iter.hasNext();) {
                    NotationListener listener = (NotationListener) iter.next();
                    listener.onNotationChanged(notationId);
                }

                if (syncer != null) {
                    syncer.requestPush();
                }
            }

            @Override
            public void run(GraphDatabase readableDatabase, GraphDatabase.Editor editor) {
                GraphNode obj = notationObjects.getByName(notationId, GraphNode.class);
                if (obj == null) {
                    return;
                }
                for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    if (entry.getValue() == null) {
                        Key key = editor.getOrCreateSymbol((String) entry.getKey());
                        obj.clearKey(editor, key);
                    } else {
                        Key key = editor.getOrCreateSymbol((String) entry.getKey());
                        obj.setValue(editor, key, entry.getValue());
                    }
                }
            }

        });
    }

    /**
     * Adds needsPush and lastModified to the caller's map, so the map passed in is modified. The
     * lastModified value is what markSynced compares after a push.
     */
    public void markModified(String notationId, Map changes) {
        changes.put("needsPush", true);
        changes.put("lastModified", (new Date()).getTime());
        updateFields(notationId, changes);
    }

}
