/*
 * Reports whether the organization has due dates turned on; null features count as off.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.axis.OrgFeatures

internal object LearningViewModelDueDatesEnabled : (OrgFeatures?) -> Boolean {
    override fun invoke(orgFeatures: OrgFeatures?): Boolean {
        return orgFeatures?.isFeatureEnabled("enableDueDate") == true
    }
}
