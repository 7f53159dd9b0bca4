/*
 * Builds a ManagerActionViewModel from the four constructor values, whatever class is requested.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.reporting.ReportingRepository

class ManagerActionViewModelProviderFactory(
    private val requireComments: Boolean,
    private val fragmentType: ScreenType,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
    private val reportingRepository: ReportingRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // modelClass is never read, so every call returns a new ManagerActionViewModel. The
        // repository is passed before the org features, which is a different order from this
        // class's constructor.
        return ManagerActionViewModel(
            requireComments,
            fragmentType,
            reportingRepository,
            orgFeaturesLiveData
        ) as T
    }
}
