/*
 * Streams deleted bundle ids from the library manager as LiveData, starting from an empty set. The
 * phase listener is registered only while observers are active, and both start and finish
 * callbacks publish the reported set.
 */
package com.dalnotix.android.library

import androidx.lifecycle.LiveData

/**
 * Used to stream deleted bundles in [LibraryManager]
 */
class DeletedBundlesLiveData(private val libraryManager: LibraryManager) :
  LiveData<Set<BundleId>>(emptySet()) {

  private val listener = object : LibraryManager.PhaseListener {
    override fun onBundlesFinished(deletedBundleIds: Set<BundleId>) {
      postDeletedBundles(deletedBundleIds)
    }

    override fun onBundlesStarted(deletedBundleIds: Set<BundleId>) {
      postDeletedBundles(deletedBundleIds)
    }
  }

  private fun postDeletedBundles(deletedBundleIds: Set<BundleId>) {
    // postValue can be called from any thread, but if it is called twice before the main thread
    // dispatches, only the later set is delivered.
    postValue(deletedBundleIds)
  }

  override fun onActive() {
    super.onActive()
    libraryManager.addPhaseListener(listener)
  }

  override fun onInactive() {
    super.onInactive()
    libraryManager.removePhaseListener(listener)
  }
}
