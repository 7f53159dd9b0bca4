/*
 * Builds the approval request view model for one course step, passing its Firebase manager, step
 * id and repository in the order that view model's constructor expects.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.firebase.FirebaseManager
import com.dalnotix.android.axis.learning.repository.LearningRepository

class ApprovalRequestViewModelProviderFactory(
    private val firebaseManager: FirebaseManager?,
    private val courseStepId : String,
    private val learningRepository: LearningRepository)
    : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ApprovalRequestViewModel(
            learningRepository,
            firebaseManager,
            courseStepId
        ) as T
    }
}
