package com.dalnotix.android.library

/** A step of a library update, as [libraryUpdates] reports it. */
sealed class LibraryUpdateEvent {
    object Started : LibraryUpdateEvent()
    object Updated : LibraryUpdateEvent()
    object Finished : LibraryUpdateEvent()
    data class Failed(val e: LibraryManager.LibraryUpdateException?) : LibraryUpdateEvent()
}
