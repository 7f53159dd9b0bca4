/*
 * Builds an AlertsViewModel from the OrgFeaturesLiveData passed in and from two repositories
 * fetched from the ServiceLocator. The repositories are looked up once, when the factory is
 * constructed, and the same instances are passed to every create call.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.notices.repository.LibraryContentRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

class AlertsViewModelProviderFactory(val orgFeaturesLiveData: OrgFeaturesLiveData) :
        ViewModelProvider.Factory {
    private val alertsRepository: DalnotixRepository?
    private val libraryContentStatusRepo: DalnotixRepository?

    init {
        alertsRepository = ServiceLocator.instance().getRepository(DalnotixRepository.Type.ALERTS)
        libraryContentStatusRepo =
                ServiceLocator.instance().getRepository(DalnotixRepository.Type.CONTENT_STATUS)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored. The `as` casts throw if the locator returned null or returned a
        // repository of another type.
        return AlertsViewModel(
                alertsRepository as AlertsRepository,
                orgFeaturesLiveData,
                libraryContentStatusRepo as LibraryContentRepository
        ) as T
    }
}
