/*
 * Supplies ViewModelProvider with a HomeViewModel built from the repository, the two feature
 * LiveData sources, the Firebase, library, sync and CSO store managers, and the Application held
 * by this factory. No state changes after construction, so every create call gets the same
 * dependency instances.
 */
package com.dalnotix.android.home

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.cso.CsoStoreManager
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.OrgFeatureLiveData
import app.firebase.FirebaseManager
import app.sync.CsoSyncManager

class HomeViewModelFactory(
    private val homeRepository: HomeRepository,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
    private val orgDataLiveData: OrgFeatureLiveData,
    private val firebaseManager: FirebaseManager,
    private val libraryManager: LibraryManager,
    private val syncManager: CsoSyncManager,
    private val csoStoreManager: CsoStoreManager,
    private val application: Application
) : ViewModelProvider.Factory {

    /**
     * Builds a HomeViewModel whatever modelClass is requested, passing the held dependencies in
     * the order HomeViewModel's constructor takes them, and casts the result to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomeViewModel(homeRepository, orgFeaturesLiveData,
            orgDataLiveData, firebaseManager, libraryManager,
            syncManager,csoStoreManager, application) as T
    }

}
