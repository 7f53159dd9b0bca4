/*
 * Reports TeamsFeatureStatus Enabled only when features is non-null and has "enableTeamsPhase1"
 * on. A null feature set or an unset flag gives Disabled; both are wrapped in Resource.Success.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.axis.OrgFeatures

object CheckTeamsFeatureStatus : (OrgFeatures?) -> Resource<TeamsFeatureStatus> {
    override fun invoke(features: OrgFeatures?): Resource<TeamsFeatureStatus> {
        return if (features != null && features.isFeatureEnabled("enableTeamsPhase1")) {
            Resource.Success(TeamsFeatureStatus.Enabled())
        } else {
            Resource.Success(TeamsFeatureStatus.Disabled())
        }
    }
}
