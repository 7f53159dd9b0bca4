/*
 * Builds a NotificationSettingsViewModel from the two org LiveData sources that the factory holds.
 * It extends the saved-state factory, but the handle it is given is not passed on to the model.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.ViewModel

import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.OrgFeatureLiveData

import androidx.savedstate.SavedStateRegistryOwner

/**
 * The defaults passed to the superclass are null, and the model never reads the handle anyway.
 */
class NotificationSettingsViewModelProviderFactory(
        private val orgFeaturesLiveData: OrgFeaturesLiveData,
        private val orgDataLiveData: OrgFeatureLiveData,
        owner: SavedStateRegistryOwner)
    : AbstractSavedStateViewModelFactory(owner, null) {

    /**
     * The key, modelClass and handle are all ignored, and each call builds a new model around the
     * same shared LiveData instances.
     */
    override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle): T {
        // The cast is unchecked, so a request for a different class is not rejected here.
        @Suppress("UNCHECKED_CAST")
        return NotificationSettingsViewModel(
                orgFeaturesLiveData,
                orgDataLiveData
        ) as T
    }
}
