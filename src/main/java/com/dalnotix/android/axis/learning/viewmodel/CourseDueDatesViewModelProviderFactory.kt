/*
 * Builds CoursesDueDatesViewModel with a SavedStateHandle drawn from the owner's saved-state
 * registry. The empty Bundle is the handle's default arguments.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.reporting.CourseDetails
import com.dalnotix.android.axis.learning.reporting.CoursesDueDatesViewModel
import com.dalnotix.android.axis.learning.reporting.ReportingRepository

class CourseDueDatesViewModelProviderFactory constructor(
owner: SavedStateRegistryOwner,
private val courseDetails: CourseDetails,
private val orgFeaturesLiveData: OrgFeaturesLiveData,
private val reportingRepository: ReportingRepository
) : AbstractSavedStateViewModelFactory(owner, Bundle()) {
    /**
     * key and modelClass are ignored; the handle for each request is passed on together with the
     * course details and feature flags.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T = CoursesDueDatesViewModel(
        reportingRepository,
        handle,
        courseDetails,
        orgFeaturesLiveData
    ) as T
}
