// Stand-in for Firebase Firestore (not served by the registry): an in-memory document store
// that stores, reads, queries, listens and deletes, answering with play-services-tasks Tasks.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document path to its fields. */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        // This stub needs no FirebaseApp, unlike Firestore, whose getInstance throws
        // IllegalStateException when the default app is not initialized.
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        synchronized (this) {
            Transaction transaction = new Transaction(this);
            try {
                // The function runs once, on the calling thread and under this store's lock,
                // whereas Firestore runs it in the background and may retry it.
                T result = function.apply(transaction);
                transaction.commit();
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : DocumentMapper.copy(data);
    }

    void write(String path, Map<String, Object> data) {
        synchronized (this) {
            if (data == null) documents.remove(path);
            else documents.put(path, data);
        }
        for (Runnable listener : listeners) mainHandler.post(listener);
    }

    /** The documents directly in the collection, by path. */
    synchronized Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> result = new TreeMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                result.put(key, DocumentMapper.copy(entry.getValue()));
            }
        }
        return result;
    }

    ListenerRegistration listen(Runnable listener) {
        listeners.add(listener);
        mainHandler.post(listener);
        return () -> listeners.remove(listener);
    }
}
