// Stand-in for Firebase Firestore's FirebaseFirestoreException (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * This stub has only three codes; Firestore's enum has many more.
     */
    public enum Code { UNKNOWN, NOT_FOUND, PERMISSION_DENIED }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage == null ? code.name() : detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
