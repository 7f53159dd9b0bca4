/*
 * Builds AssignAssigneesViewModel from the given repository and feature flags without checking
 * modelClass, so the unchecked cast holds only when that class is requested.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository

class AssignAssigneesViewModelFactory(
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
    private val learningRepo: LearningRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AssignAssigneesViewModel(
            learningRepo,
            orgFeaturesLiveData
        ) as T
    }
}
