/*
 * Supplies the launcher view model with the axis manager, organization features and repository the
 * factory was given.
 */
package com.dalnotix.android.axis.login.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.login.repository.LauncherRepository
import com.dalnotix.axis.OrgFeatures

class LauncherViewModelProviderFactory(
    val axis: AxisManager?,
    val orgFeatures: OrgFeatures?,
    val launcherRepository: LauncherRepository
) : ViewModelProvider.Factory {
    private val axisManager: AxisManager? = axis

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted: every request builds a LauncherViewModel and casts it to
        // the requested type.
        return LauncherViewModel(axisManager, orgFeatures, launcherRepository) as T
    }
}
