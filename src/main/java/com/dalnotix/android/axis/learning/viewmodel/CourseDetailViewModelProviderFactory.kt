/*
 * Creates CourseDetailViewModel from the stored assignment, repository, feature flags and Firebase
 * manager. It ignores modelClass, so the cast holds only when that class is requested.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.firebase.FirebaseManager
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.api.CourseAssignment

/**
 * course may be null and is handed over unchanged. firebaseManager is null unless the caller
 * supplies one.
 */
class CourseDetailViewModelProviderFactory(
    private val course: CourseAssignment?,
    private val repository: LearningRepository,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
    private val firebaseManager : FirebaseManager? = null
) : ViewModelProvider.Factory {
    /**
     * coursesRepository and courseAssignment simply alias the constructor parameters.
     */
    private val coursesRepository = repository
    private val courseAssignment = course

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CourseDetailViewModel(courseAssignment, coursesRepository, orgFeaturesLiveData, firebaseManager) as T
    }
}
