/*
 * Builds a ManagerViewModel through the saved-state factory, so the model gets a SavedStateHandle
 * from the owner's registry together with the repository, team data, role, update, notifications
 * manager and org features that the factory holds.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.ViewModel

import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.notifications.LocalNotificationsManager

import androidx.savedstate.SavedStateRegistryOwner

/**
 * Passing null as the default arguments means the handle holds only state restored from the
 * registry, and starts empty on a fresh start.
 */
class ManagerViewModelProviderFactory(
        private val teamCourseData: TeamCourseData?,
        private val teamRole: String?,
        private val update: Update?,
        private val localNotificationsManager: LocalNotificationsManager,
        private val orgFeaturesLiveData: OrgFeaturesLiveData,
        private val coursesRepository: LearningRepository,
        owner: SavedStateRegistryOwner
) : AbstractSavedStateViewModelFactory(owner, null) {
    /**
     * Key and modelClass are ignored, and every call returns a new ManagerViewModel.
     */
    override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
    ): T {
        // The cast to T is unchecked because of erasure, so this method does not reject a request
        // for another class.
        @Suppress("UNCHECKED_CAST")
        return ManagerViewModel(
                coursesRepository,
                teamCourseData,
                teamRole,
                update,
                localNotificationsManager,
                orgFeaturesLiveData,
                handle
        ) as T
    }
}
