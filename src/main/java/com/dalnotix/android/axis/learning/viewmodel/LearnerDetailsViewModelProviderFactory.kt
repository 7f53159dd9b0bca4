/*
 * Builds a LearnerDetailsViewModel wired to the owner's saved state, passing in the team id,
 * due-items flag, org features and reporting repository given at construction.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.reporting.LearnerDetailsViewModel
import com.dalnotix.android.axis.learning.reporting.ReportingRepository
import androidx.savedstate.SavedStateRegistryOwner

class LearnerDetailsViewModelProviderFactory(
        owner: SavedStateRegistryOwner,
        private val teamId: String,
        private val dueItems: Boolean,
        private val orgFeaturesLiveData: OrgFeaturesLiveData,
        private val reportingRepository: ReportingRepository) : AbstractSavedStateViewModelFactory(owner, Bundle()) {

    /**
     * Whatever key or class is requested, this returns a LearnerDetailsViewModel through an
     * unchecked cast, so callers must ask for that class.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        return LearnerDetailsViewModel(reportingRepository, handle, teamId,
                dueItems, orgFeaturesLiveData) as T
    }
}
