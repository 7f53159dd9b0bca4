/*
 * Works as a one-shot observer on a MediatorLiveData. When the context source emits, the
 * repository merges six status LiveData into one value, and that value is set on the target. The
 * incoming resource is ignored, so only the timing of the emission matters.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * This class combines logic for updating the target when context is needed
 */
internal class UserContextCombiner(
    private val target: MediatorLiveData<Any?>,
    private val repository: LearningRepository,
    private val userHasCoursesToAssign: LiveData<*>,
    private val supervisorOrManagerStatus: LiveData<*>,
    private val teamsFeatureRole: LiveData<*>,
    private val teamAdminStatus: LiveData<*>,
    private val teamsFeatureStatus: LiveData<*>,
    private val fieldReportingStatus: LiveData<*>,
    private val contextValue: LiveData<*>
) : (Resource<*>) -> Unit {
    override fun invoke(resource: Resource<*>) {
        target.setValue(
            repository.combineLearningUserContextData(
                userHasCoursesToAssign,
                supervisorOrManagerStatus,
                teamsFeatureRole,
                teamAdminStatus,
                teamsFeatureStatus,
                fieldReportingStatus
            )
        )
        // Removing contextValue after its first emission keeps later context updates from
        // combining again. It comes after setValue, which must run on the main thread.
        target.removeSource(contextValue)
    }
}
