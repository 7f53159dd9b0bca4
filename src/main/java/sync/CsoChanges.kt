package sync

import app.sync.CsoSyncManager
import app.sync.CsoType
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Emits each time the site's favorite titles have been synced; the observer is removed when collection ends. */
fun favoriteChanges(siteId: String, syncManager: CsoSyncManager): Flow<Unit> = csoChanges(siteId, CsoType.FAVORITE_TITLES, syncManager)

/** Emits each time the site's last-read timestamps have been synced. */
fun lastReadChanges(siteId: String, syncManager: CsoSyncManager): Flow<Unit> = csoChanges(siteId, CsoType.LAST_READ, syncManager)

private fun csoChanges(siteId: String, type: CsoType, syncManager: CsoSyncManager): Flow<Unit> = callbackFlow {
    val observer = CsoSyncManager.SyncObserver { trySend(Unit) }
    syncManager.addObserver(siteId, type, observer)
    awaitClose { syncManager.removeObserver(observer) }
}
