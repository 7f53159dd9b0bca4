/*
 * Creates a UserProfileViewModel from the AxisManager, ApiClient and org feature LiveData given to
 * the factory, whatever class is requested. Each create call builds a new instance, while
 * ViewModelProvider keeps one per store.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData

import api.ApiClient

class UserProfileViewModelProviderFactory(
    private val manager: AxisManager,
    private val service: ApiClient,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
) : ViewModelProvider.Factory {
    /**
     * These only copy the constructor arguments under the names passed to the view model.
     */
    private val apiService: ApiClient = service
    private val axisManager: AxisManager = manager
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return UserProfileViewModel(
            axisManager,
            apiService,
            orgFeaturesLiveData
        ) as T
    }
}
