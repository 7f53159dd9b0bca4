/*
 * Supplies AssignCourseViewModel built from the given repository and feature flags. modelClass is
 * never checked, so the unchecked cast holds only when that class is requested.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository

class AssignCourseViewModelProviderFactory(
    private val repository: LearningRepository,
    private val orgFeaturesLiveData: OrgFeaturesLiveData
) : ViewModelProvider.Factory {
    private val coursesRepository = repository

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AssignCourseViewModel(
            coursesRepository, orgFeaturesLiveData
        ) as T
    }
}
