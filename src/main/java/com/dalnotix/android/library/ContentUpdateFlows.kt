/*
 * Wraps the library manager's content update callbacks in a flow of update check states, one
 * listener per collector.
 */
package com.dalnotix.android.library

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun contentUpdates(libraryManager: LibraryManager): Flow<UpdateCheckState> = callbackFlow {
    val listener = ContentUpdateListener(this@callbackFlow)
    libraryManager.addContentUpdateListener(listener)
    // Unregisters the listener once collection ends or the channel closes.
    awaitClose { libraryManager.removeContentUpdateListener(listener) }
}
