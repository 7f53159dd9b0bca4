// Stand-in for Firebase Firestore's DocumentReference (see FirebaseFirestore): reads, writes,
// merges, updates and deletes one in-memory document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        // The returned task is already complete, whereas Firestore's get finishes later, after a
        // server or cache read.
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        synchronized (firestore) {
            Map<String, Object> fields = DocumentMapper.encodeDocument(data);
            Map<String, Object> current = options == null ? null : firestore.read(path);
            Map<String, Object> target = current == null ? new HashMap<>() : current;
            DocumentMapper.merge(target, fields);
            firestore.write(path, target);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        synchronized (firestore) {
            Map<String, Object> current = firestore.read(path);
            if (current == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            DocumentMapper.setField(current, field, value);
            // An unpaired last argument is dropped here, whereas Firestore throws
            // IllegalArgumentException for an odd count.
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                DocumentMapper.setField(current, (String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
            }
            firestore.write(path, current);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
