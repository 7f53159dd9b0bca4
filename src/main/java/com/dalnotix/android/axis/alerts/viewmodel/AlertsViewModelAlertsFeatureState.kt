package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.alerts.AlertFeatures
import com.dalnotix.android.axis.alerts.AlertsFeature
import com.dalnotix.android.utils.FeatureChecks
import com.dalnotix.axis.OrgFeatures

/** Returns the [AlertsFeature] state (the alerts tab) for the org's features: notices or any alert feature enables it */
private object AlertsViewModelAlertsFeatureState : (OrgFeatures?) -> AlertsFeature {
    override fun invoke(features: OrgFeatures?): AlertsFeature {
        return if (features != null &&
            (FeatureChecks.isNoticesEnabled(features) || AlertFeatures.enabledAlertFeatures(features).isNotEmpty())
        ) {
            AlertsFeature.Enabled()
        } else {
            AlertsFeature.Disabled()
        }
    }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val alertsFeatureStateMapper: (OrgFeatures?) -> AlertsFeature = AlertsViewModelAlertsFeatureState
