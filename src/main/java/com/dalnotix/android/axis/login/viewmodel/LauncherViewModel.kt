/*
 * Computes the launch destination once, when the view model is created, and publishes it wrapped
 * in a OneShotValue for the launcher screen to observe.
 */
package com.dalnotix.android.axis.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.login.repository.LaunchDestination
import com.dalnotix.android.axis.login.repository.LauncherRepository
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.axis.OrgFeatures

class LauncherViewModel(
    axisManager: AxisManager?,
    orgFeatures: OrgFeatures?,
    repository: LauncherRepository
) : ViewModel() {

    private val _handleLaunchEvent: MutableLiveData<OneShotValue<LaunchDestination>> = MutableLiveData()
    val handleLaunchEvent: LiveData<OneShotValue<LaunchDestination>> get() = _handleLaunchEvent

    init {
        // Because a ViewModel outlives configuration changes, a rotation does not re-run
        // launcherState.
        _handleLaunchEvent.setValue(OneShotValue(repository.launcherState(axisManager, orgFeatures)))
    }
}
