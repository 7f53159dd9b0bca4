/*
 * Streams library update events as a flow, registering one listener per collector.
 */
package com.dalnotix.android.library

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun libraryUpdates(libraryManager: LibraryManager): Flow<LibraryUpdateEvent> = callbackFlow {
    val listener = LibraryUpdateListener(this@callbackFlow)
    libraryManager.addLibraryListener(listener)
    // Removes the listener when collection ends.
    awaitClose { libraryManager.removeLibraryListener(listener) }
}
