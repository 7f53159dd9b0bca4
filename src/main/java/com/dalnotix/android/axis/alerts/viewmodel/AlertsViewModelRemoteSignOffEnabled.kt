package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.axis.OrgFeatures

/** Returns true if the [OrgFeatures] has the "enableRemoteTrainerSignoff" feature enabled */
private object AlertsViewModelRemoteSignOffEnabled : (OrgFeatures?) -> Boolean {
    override fun invoke(features: OrgFeatures?): Boolean {
        // Null features yield false instead of throwing.
        return features != null && features.isFeatureEnabled("enableRemoteTrainerSignoff")
    }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val remoteSignOffEnabledMapper: (OrgFeatures?) -> Boolean = AlertsViewModelRemoteSignOffEnabled
