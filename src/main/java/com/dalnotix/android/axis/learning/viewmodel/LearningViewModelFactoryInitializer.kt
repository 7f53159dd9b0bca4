/*
 * Builds a LearningViewModel from view-model creation extras. It takes the learning repository
 * from the service locator, the org-features LiveData and the local notifications manager from the
 * application, and adds a saved-state handle.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator

internal object LearningViewModelFactoryInitializer : (CreationExtras) -> LearningViewModel {
    /**
     * Builds the view model from creation extras. The extras must carry the application, and it
     * must be an DalnotixApplication, or the casts below throw.
     */
    override fun invoke(initializer: CreationExtras): LearningViewModel {
        // createSavedStateHandle throws unless the extras also carry the saved-state registry
        // owner and the view-model store owner.
        val savedStateHandle = initializer.createSavedStateHandle()
        // The repository registered for the LEARNING type is cast to LearningRepository, so any
        // other registered type throws here.
        return LearningViewModel(
            ServiceLocator
                .instance(initializer[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application)
                .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository,
            OrgFeaturesLiveData.get(initializer[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application),
            (initializer[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DalnotixApplication).localNotificationsManager,
            savedStateHandle,
        )
    }
}
