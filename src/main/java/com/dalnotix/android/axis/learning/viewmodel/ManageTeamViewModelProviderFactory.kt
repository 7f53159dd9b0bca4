/*
 * Builds ManageTeamViewModel from a repository and SSO flag fixed at construction, plus the
 * SavedStateHandle that the base factory creates for each request, seeded from defaultArgs.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.repository.LearningRepository

/** Creates [ManageTeamViewModel] with the [SavedStateHandle] supplied by
 * [AbstractSavedStateViewModelFactory].
 */
class ManageTeamViewModelProviderFactory(
        owner: SavedStateRegistryOwner,
        private val isSSO: Boolean,
        private val learningRepository: LearningRepository,
        defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * key and modelClass are not consulted; every new model gets the same repository and flag.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            ManageTeamViewModel(learningRepository, isSSO, handle) as T
}
