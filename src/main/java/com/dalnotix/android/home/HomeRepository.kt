package com.dalnotix.android.home

import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import api.service.DalnotixApiClient
import app.firebase.FirebaseManager
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

private const val LAST_VIEWED = "lastViewed"
/**
 * At most 5 documents are delivered per snapshot.
 */
private const val QUERY_LIMIT = 5L

class HomeRepository(
    private val apiService: DalnotixApiClient
) : DalnotixRepository {
    fun getImageLoader() = apiService.imageLoader
    /**
     * This function pulls the course documents from the jumpback in collection, most recently
     * viewed first, limited to [QUERY_LIMIT] documents.
     */
    fun getCoursesFromFirestore(firebaseManager: FirebaseManager): Flow<List<HomeCourse>> =
        callbackFlow {

            // When jumpBackInCollection is null no listener is added; the flow then emits nothing
            // and stays open until its collector is cancelled.
            val snapshotListener =
                firebaseManager.jumpBackInCollection?.orderBy(
                    LAST_VIEWED,
                    Query.Direction.DESCENDING
                )
                    ?.limit(QUERY_LIMIT)
                    ?.addSnapshotListener { snapshot, e ->
                        e?.let {
                            // Sign-in is started, but the flow still closes below, so a retry
                            // needs a new collection.
                            if (it.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                                // There is an authorization error in trying to access the collection. We need to
                                // sign in before we can use it.
                                firebaseManager.ensureSignedIn()
                            }
                            cancel(it.localizedMessage ?: "error")
                        }
                        snapshot?.let {
                            // Documents that convert to null are dropped; trySend does not suspend
                            // the listener and drops the list if the buffer is full.
                            trySend(it.documents.mapNotNull { document ->
                                document.toObject(HomeCourse::class.java)
                            })
                        }
                    }
            // Removes the listener once collection stops, ending Firestore updates.
            awaitClose { snapshotListener?.remove() }

        }
}
