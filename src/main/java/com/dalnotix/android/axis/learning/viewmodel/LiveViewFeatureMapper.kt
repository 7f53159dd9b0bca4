package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.axis.OrgFeatures

/**
 * Maps [OrgFeatures] to a [OneShotValue] telling whether mobile live view is enabled.
 */
internal object LiveViewFeatureMapper : (OrgFeatures?) -> OneShotValue {
    /**
     * Null features yield false without consulting the feature flag.
     */
    override fun invoke(features: OrgFeatures?): OneShotValue =
        OneShotValue(features != null && features.isFeatureEnabled("enableMobileLiveView"))
}
