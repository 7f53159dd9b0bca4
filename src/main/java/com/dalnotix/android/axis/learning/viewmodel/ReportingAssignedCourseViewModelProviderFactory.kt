/*
 * Builds a ReportingAssignedCourseViewModel for one authored course and one team. The factory
 * passes the given Bundle to the saved-state superclass, so the SavedStateHandle given to the
 * model is seeded from those arguments when no saved state exists. It then hands the model the
 * handle along with the repository, the IDs, the due-items flag and the org features.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.ViewModel

import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.ReportingAssignedCourseRepository

import androidx.savedstate.SavedStateRegistryOwner

/**
 * The IDs and the dueItems flag are fixed per factory, so a factory serves one course and team
 * pairing.
 */
class ReportingAssignedCourseViewModelProviderFactory(
        owner: SavedStateRegistryOwner,
        private val authoredCourseId: String,
        private val teamId: String,
        private val dueItems: Boolean,
        private val orgFeaturesLiveData: OrgFeaturesLiveData,
        private val reportingAssignedCourseRepository: ReportingAssignedCourseRepository,
        defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    /**
     * Key and modelClass are ignored, and each call returns a new
     * ReportingAssignedCourseViewModel.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The handle comes before orgFeaturesLiveData here, which differs from the order of the
        // factory's own parameters.
        @Suppress("Unchecked_Cast")
        return ReportingAssignedCourseViewModel(
                reportingAssignedCourseRepository,
                authoredCourseId,
                teamId,
                dueItems,
                handle,
                orgFeaturesLiveData
        ) as T
    }
}
