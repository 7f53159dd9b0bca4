/*
 * Exposes library refreshes as one-shot LiveData events, holding the manager's refresh callback
 * only while observers are active.
 */
package com.dalnotix.android.library

import androidx.lifecycle.LiveData
import com.dalnotix.android.utils.OneShotValue

internal class LibraryChangeLiveData(private val libraryManager: LibraryManager) : LiveData<OneShotValue<Unit>>() {

    private val changeNotifier: LibraryManager.RefreshCallback = LibraryManager.RefreshCallback { notifyLibraryChanged() }

    private fun notifyLibraryChanged() {
        postValue(OneShotValue(Unit))
    }

    override fun onActive() {
        super.onActive()
        libraryManager.setRefreshCallback(changeNotifier)
    }

    override fun onInactive() {
        super.onInactive()
        // Clearing the callback stops events while nobody observes.
        libraryManager.setRefreshCallback(null)
    }
}
