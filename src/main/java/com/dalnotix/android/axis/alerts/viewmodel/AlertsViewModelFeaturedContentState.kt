package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.home.FeaturedContentState
import com.dalnotix.android.utils.FeatureChecks
import com.dalnotix.axis.OrgFeatures

/** Returns the [FeaturedContentState] for the org's features */
private object AlertsViewModelFeaturedContentState : (OrgFeatures?) -> FeaturedContentState {

    override fun invoke(features: OrgFeatures?): FeaturedContentState {
        // A null feature set counts as disabled, so featured content stays off unless the org's
        // features are present.
        return if (features == null || !FeatureChecks.isFeaturedContentEnabled(features)) {
            FeaturedContentState.Disabled()
        } else {
            FeaturedContentState.Enabled()
        }
    }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val featuredContentStateMapper: (OrgFeatures?) -> FeaturedContentState = AlertsViewModelFeaturedContentState
