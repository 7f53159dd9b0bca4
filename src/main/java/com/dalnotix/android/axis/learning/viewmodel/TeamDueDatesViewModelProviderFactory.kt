/*
 * Builds TeamsDueDatesViewModel instances that get a SavedStateHandle tied to the owner's
 * saved-state registry, along with the team details, org feature flags and reporting repository
 * given to the factory. The create override is the only hook the base class calls. It returns that
 * view model for any requested class.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.reporting.ReportingRepository
import com.dalnotix.android.axis.learning.reporting.TeamsDueDatesViewModel

class TeamDueDatesViewModelProviderFactory(
    owner: SavedStateRegistryOwner,
    private val teamDetails: TeamDetails,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
    private val reportingRepository: ReportingRepository,
) :
    AbstractSavedStateViewModelFactory(owner, Bundle()) {
    /**
     * The key and modelClass are not read. The handle comes from the base factory, seeded with an
     * empty defaults Bundle.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        return TeamsDueDatesViewModel(reportingRepository, handle, teamDetails, orgFeaturesLiveData) as T
    }
}
