// Stand-in for Firebase Storage's StorageException (see FirebaseStorage).
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    StorageException(String message) {
        super(message == null ? "Storage error" : message);
    }
}
