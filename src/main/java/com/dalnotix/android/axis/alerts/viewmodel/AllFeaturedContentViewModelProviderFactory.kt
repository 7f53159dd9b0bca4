/*
 * Builds AllFeaturedContentViewModel for a ViewModelProvider from the repository and org features
 * it was given.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData

internal class
AllFeaturedContentViewModelProviderFactory (
    val orgFeaturesLiveData: OrgFeaturesLiveData,
    val alertsRepository: AlertsRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored and the result is cast to T, so this factory must only be
            // asked for AllFeaturedContentViewModel.
            return AllFeaturedContentViewModel(
                repository = alertsRepository,
                orgFeaturesLiveData = orgFeaturesLiveData
            ) as T
    }
}
