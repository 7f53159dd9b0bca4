/*
 * Builds ConnectivityViewModel for ViewModelProvider, passing along the org-features LiveData held
 * by the factory.
 */
package com.dalnotix.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData

class ConnectivityViewModelFactory(private val orgFeatures: OrgFeaturesLiveData) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any modelClass gets a ConnectivityViewModel, so callers must request that class.
        @Suppress("UNCHECKED_CAST")
        return ConnectivityViewModel(orgFeatures) as T
    }
}
