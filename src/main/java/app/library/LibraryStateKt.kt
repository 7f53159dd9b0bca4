/*
 * Adds isDownloadFinished to LibraryState, true only while a collection is selected.
 */
@file:JvmName("LibraryStates")

package app.library

import com.dalnotix.android.library.CollectionSelection
import com.dalnotix.android.library.LibraryState

val LibraryState.isDownloadFinished: Boolean
    get() = (collectionsState is CollectionSelection.SelectedCollection)
