/*
 * Reports whether the org's manager completion feature flag is on, treating feature data that is
 * not yet loaded as off.
 */
package com.dalnotix.android.axis.learning.utils

import com.dalnotix.android.axis.learning.OrgFeaturesLiveData

@Suppress("ComplexCondition")
fun managerCompletionEnabled(orgFeaturesLiveData: OrgFeaturesLiveData): Boolean {
    return orgFeaturesLiveData.value != null &&
        orgFeaturesLiveData.value!!.isFeatureEnabled("enableManagerCompletion")
}
