// Stand-in for Firebase Firestore's DocumentSnapshot (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.Map;

/**
 * Unlike Firestore's, this stub has no typed getters (getString, getLong, getBoolean) and no
 * getMetadata.
 */
public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : DocumentMapper.field(data, field);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentMapper.toObject(data, valueType);
    }
}
