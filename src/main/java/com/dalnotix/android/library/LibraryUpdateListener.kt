/*
 * Forwards each library manager update callback as the matching LibraryUpdateEvent into a flow's
 * producer scope without suspending; events are dropped once the channel is closed or full.
 */
package com.dalnotix.android.library

import kotlinx.coroutines.channels.ProducerScope

internal class LibraryUpdateListener(private val scope: ProducerScope<LibraryUpdateEvent>)
    : LibraryManager.LibraryUpdateListener {

    override fun onLibraryUpdateFailed(e: LibraryManager.LibraryUpdateException?) {
        scope.trySend(LibraryUpdateEvent.Failed(e))
    }

    override fun onLibraryUpdateFinished() {
        scope.trySend(LibraryUpdateEvent.Finished)
    }

    override fun onLibraryUpdateStarted() {
        scope.trySend(LibraryUpdateEvent.Started)
    }

    override fun onLibraryUpdated() {
        scope.trySend(LibraryUpdateEvent.Updated)
    }
}
