package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.alerts.AlertFeatures
import com.dalnotix.axis.OrgFeatures

/** Returns true if the [OrgFeatures] has [AlertFeatures.LP_ALERTS] enabled */
private object AlertsViewModelShouldShowTeamUpdates : (OrgFeatures?) -> Boolean {
    override fun invoke(features: OrgFeatures?): Boolean {
        // Only LP_ALERTS counts here; FEEDBACK being enabled never shows team updates.
        return features != null && features.isFeatureEnabled(AlertFeatures.LP_ALERTS.featureName)
    }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val shouldShowTeamUpdatesMapper: (OrgFeatures?) -> Boolean = AlertsViewModelShouldShowTeamUpdates
