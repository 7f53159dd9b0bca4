/*
 * Reports whether the organization has field reporting turned on; null features count as off.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.axis.OrgFeatures

internal object LearningViewModelFieldReportingEnabled : (OrgFeatures?) -> Boolean {
    override fun invoke(orgFeatures: OrgFeatures?): Boolean {
        return orgFeatures?.isFeatureEnabled("enableFieldReporting") == true
    }
}
