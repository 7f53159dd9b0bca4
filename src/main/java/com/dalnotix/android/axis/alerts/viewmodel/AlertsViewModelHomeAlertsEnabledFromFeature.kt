/*
 * Observes homeCourseAssignedAsCriticalAlert and sets home alerts enabled to true when that flag
 * is on or homeAlertsFeature is already on.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import androidx.lifecycle.MediatorLiveData

/** @see [AlertsViewModel.homeAlertsFeatureEnabled] */
internal class AlertsViewModelHomeAlertsEnabledFromFeature(
    private val homeAlertsFeatureEnabled: MediatorLiveData<Boolean>,
    private val viewModel: AlertsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        homeAlertsFeatureEnabled.setValue(
            enabled ||
                viewModel.homeAlertsFeature.value == true
      )
    }
}
