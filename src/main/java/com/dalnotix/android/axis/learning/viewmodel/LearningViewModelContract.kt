package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * State exposed by [LearningViewModel].
 */
interface LearningViewModelContract {

    /**
     * Star projection lets callers observe these, but they cannot set a value without a cast.
     */
    val teamFilterState: MutableLiveData<*>

    val manageTeamsFilterState: MutableLiveData<*>

    val createTeamState: MutableLiveData<*>

    val learningTabState: LiveData<*>

    /**
     * Notifies a refresh of the learning user context.
     */
    fun learningUserContextRefresh()
}
