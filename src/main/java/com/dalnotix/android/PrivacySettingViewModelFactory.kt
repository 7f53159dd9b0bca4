package com.dalnotix.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.axis.AxisManager
import app.prefs.PreferencesStore

@Suppress("UNCHECKED_CAST")
class PrivacySettingViewModelFactory(
    private val launchMode: UserConsentLaunchMode,
    private val manager: AxisManager,
    private val preference: PreferencesStore,
    private val application: DalnotixApplication
): ViewModelProvider.Factory {

    private val axisManager = manager

    /**
     * Whatever modelClass is, this returns a PrivacySettingViewModel. The unchecked cast assumes
     * callers request that type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
       return PrivacySettingViewModel(launchMode, axisManager, preference, application) as T
    }

}
