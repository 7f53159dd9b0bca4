package com.dalnotix.android.home.firestoreDatabase

/**
 * Enum to represent different operations on Firestore data.
 */
enum class FirestoreOperation {
    /**
     * Represents a DELETE operation.
     */
    DELETE,

    /**
     * Represents an ADD operation.
     */
    ADD
}
