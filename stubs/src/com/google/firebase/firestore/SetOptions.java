// Stand-in for Firebase Firestore's SetOptions (see FirebaseFirestore).
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    public static SetOptions merge() {
        return MERGE;
    }
}
