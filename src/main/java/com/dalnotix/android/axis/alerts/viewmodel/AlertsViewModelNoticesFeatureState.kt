package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.alerts.NoticesFeature
import com.dalnotix.android.utils.FeatureChecks
import com.dalnotix.axis.OrgFeatures

/** Returns the [NoticesFeature] state for the org's features */
private object AlertsViewModelNoticesFeatureState : (OrgFeatures?) -> NoticesFeature {
    override fun invoke(features: OrgFeatures?): NoticesFeature {
        // Null features are treated as disabled, so notices stay hidden when no feature data is
        // present.
        return if (features == null || !FeatureChecks.isNoticesEnabled(features)) {
            NoticesFeature.Disabled()
        } else {
            NoticesFeature.Enabled()
        }
    }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val noticesFeatureStateMapper: (OrgFeatures?) -> NoticesFeature = AlertsViewModelNoticesFeatureState
