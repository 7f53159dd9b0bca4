package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.alerts.AlertFeatures
import com.dalnotix.axis.OrgFeatures

/** Returns true if the [OrgFeatures] has [AlertFeatures.LP_ALERTS] or [AlertFeatures.FEEDBACK] enabled */
private object AlertsViewModelShouldShowSelfUpdates : (OrgFeatures?) -> Boolean {
    override fun invoke(features: OrgFeatures?): Boolean {
        // Either flag shows self updates, unlike team updates which need LP_ALERTS alone; null
        // features give false.
        return features != null &&
            (
                features.isFeatureEnabled(AlertFeatures.LP_ALERTS.featureName) ||
                    features.isFeatureEnabled(AlertFeatures.FEEDBACK.featureName)
                )
    }

}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val shouldShowSelfUpdatesMapper: (OrgFeatures?) -> Boolean = AlertsViewModelShouldShowSelfUpdates
