/*
 * Builds ReportingCourseViewModel instances, taking the SavedStateHandle from the owner's
 * saved-state registry. It also passes in the course id, org features and repository it captured
 * at construction.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.ReportingCourseRepository

class ReportingCourseViewModelProviderFactory(
    owner: SavedStateRegistryOwner,
    private val authoredCourseId: String,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,

    private val reportingCourseRepository: ReportingCourseRepository,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // The unchecked cast assumes modelClass is ReportingCourseViewModel, and key and
        // modelClass are otherwise ignored.
        return ReportingCourseViewModel(
            reportingCourseRepository, authoredCourseId, handle, orgFeaturesLiveData
        ) as T
    }
}
