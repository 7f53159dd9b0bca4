/*
 * Builds the team-courses view model from the learning repository and a SavedStateHandle tied to
 * the given owner and default arguments.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.dalnotix.android.axis.learning.repository.LearningRepository

class
TeamCourseViewModelProviderFactory(
    private val repository: LearningRepository,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle
) : AbstractSavedStateViewModelFactory(owner, defaultArgs){
    private val coursesRepository = repository

    // Ignores key and modelClass and always builds TeamCoursesViewModel. The cast to T is
    // unchecked, so callers must request that class.
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T = TeamCoursesViewModel(coursesRepository, handle) as T
}
