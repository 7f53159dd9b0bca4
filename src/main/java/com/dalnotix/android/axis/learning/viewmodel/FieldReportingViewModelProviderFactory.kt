/*
 * Builds FieldReportingViewModel through a saved-state factory. Each view model receives a
 * SavedStateHandle tied to the owner's saved state registry and seeded from defaultArgs when no
 * saved state exists yet.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.FieldReportingRepository

class FieldReportingViewModelProviderFactory(
    private val repository: FieldReportingRepository,
    owner: SavedStateRegistryOwner,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // Neither key nor modelClass is used: every request returns a FieldReportingViewModel with
        // an unchecked cast to T.
        return FieldReportingViewModel(repository, handle, orgFeaturesLiveData) as T
    }
}
