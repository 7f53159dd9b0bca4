package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.learning.LearningEnabled
import com.dalnotix.axis.OrgFeatures

/**
 * Learning is enabled only when both the training and the mobile training beta features are on.
 */
internal object LearningViewModelLearningEnabled : (OrgFeatures?) -> LearningEnabled {
    override fun invoke(orgFeatures: OrgFeatures?): LearningEnabled = when {
        // Null features mean Disabled. Enabled also carries the field reporting flag, read from
        // the same feature set.
        orgFeatures != null && orgFeatures.isFeatureEnabled("enableTraining") &&
            orgFeatures.isFeatureEnabled("enableTrainingMobileBeta") -> LearningEnabled.Enabled(
            orgFeatures.isFeatureEnabled("enableFieldReporting"),
        )

        else -> LearningEnabled.Disabled()
    }
}
