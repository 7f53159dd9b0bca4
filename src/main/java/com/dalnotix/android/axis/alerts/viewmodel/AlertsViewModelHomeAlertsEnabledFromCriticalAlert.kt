/*
 * Observes homeAlertsFeature and sets home alerts enabled to true when that feature is on or
 * course-assigned critical alerts are already on.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import androidx.lifecycle.MediatorLiveData

/** @see [AlertsViewModel.homeAlertsFeatureEnabled] */
internal class AlertsViewModelHomeAlertsEnabledFromCriticalAlert(
    private val homeAlertsFeatureEnabled: MediatorLiveData<Boolean>,
    private val viewModel: AlertsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        homeAlertsFeatureEnabled.setValue(
            enabled || viewModel.homeCourseAssignedAsCriticalAlert.value == true
      )
    }
}
