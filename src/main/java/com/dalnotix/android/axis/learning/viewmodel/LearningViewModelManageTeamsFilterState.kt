/*
 * Creates the manage-teams filter LiveData, starting on the teams filter.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.ManageTeamsFilterState

/**
 * The initial manageTeamsFilterState.
 */
internal object LearningViewModelManageTeamsFilterState : () -> MutableLiveData<ManageTeamsFilterState> {
    /**
     * A new instance is built per call, so callers never share filter state.
     */
    override fun invoke(): MutableLiveData<ManageTeamsFilterState> = MutableLiveData<ManageTeamsFilterState>(
        ManageTeamsFilterState.Teams(),
    )
}
