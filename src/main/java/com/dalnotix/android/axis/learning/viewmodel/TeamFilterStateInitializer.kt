/*
 * A function object that returns the starting team filter LiveData.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.learning.TeamManagerFilterState

/** Supplies the initial team filter state, [TeamManagerFilterState.Active]. */
private object TeamFilterStateInitializer : () -> MutableLiveData<TeamManagerFilterState> {
    /**
     * Each call builds a new MutableLiveData, so callers never share one instance.
     */
    override fun invoke(): MutableLiveData<TeamManagerFilterState> =
            MutableLiveData(TeamManagerFilterState.Active())
}
