// Stand-in for Firebase Firestore's Transaction (see FirebaseFirestore): reads at once, writes
// when the transaction function returns without throwing.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final List<Runnable> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return documentRef.get().getResult();
    }

    public Transaction set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(() -> documentRef.set(data, options));
        return this;
    }

    void commit() {
        for (Runnable write : writes) write.run();
    }
}
