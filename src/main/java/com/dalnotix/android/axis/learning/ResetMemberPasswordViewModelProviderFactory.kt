/*
 * Builds ResetMemberPasswordViewModel with the given LearningRepository whenever a
 * ViewModelProvider asks for one.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.learning.repository.LearningRepository

/**
 * ViewModelProvider.Factory for creating a ResetMemberPasswordViewModel
 */
class ResetMemberPasswordViewModelProviderFactory(
    val learningRepository: LearningRepository
) : ViewModelProvider.Factory  {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns this ViewModel whatever modelClass asks for; the unchecked cast holds only for
        // ResetMemberPasswordViewModel or its supertypes.
        return ResetMemberPasswordViewModel(learningRepository) as T
    }
}
