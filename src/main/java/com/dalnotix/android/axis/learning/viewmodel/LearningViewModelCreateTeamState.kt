/*
 * Supplies a new create-teams LiveData that starts out disabled; each call returns its own
 * separate instance.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.CreateTeamsState

internal object LearningViewModelCreateTeamState : () -> MutableLiveData<CreateTeamsState> {
    override fun invoke(): MutableLiveData<CreateTeamsState> = MutableLiveData<CreateTeamsState>(
        CreateTeamsState.Disabled(),
    )
}
