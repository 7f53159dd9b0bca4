/*
 * Builds the courses query state from three organization features: remote trainer sign-off, due
 * dates and coaching-and-feedback steps; null features turn all three off.
 */
package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.axis.OrgFeatures

internal object LearningViewModelMyCoursesQueryStateFactory : (OrgFeatures?) -> MyCoursesQueryState {
    override fun invoke(orgFeatures: OrgFeatures?): MyCoursesQueryState = MyCoursesQueryState(
        orgFeatures?.isFeatureEnabled("enableRemoteTrainerSignoff") == true,
        orgFeatures?.isFeatureEnabled("enableDueDate") == true,
        orgFeatures?.isFeatureEnabled("enableCoachingAndFeedbackStepType") == true,
    )
}
