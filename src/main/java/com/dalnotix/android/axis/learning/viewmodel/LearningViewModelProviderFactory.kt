/*
 * Builds a LearningViewModel backed by a SavedStateHandle, passing it the repository and
 * org-features live data this factory holds.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository

class LearningViewModelProviderFactory(private val repository: LearningRepository,
                                       private val orgFeaturesLiveData: OrgFeaturesLiveData,
                                         owner: SavedStateRegistryOwner, defaultArgs: Bundle) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {


    /**
     * Every request gets a new LearningViewModel, whatever the key or modelClass. The cast to T is
     * unchecked, so this factory suits only callers that ask for LearningViewModel.
     */
    override fun <T : ViewModel?> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        return LearningViewModel(repository, orgFeaturesLiveData, handle) as T
    }

}
