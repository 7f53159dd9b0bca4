/*
 * Maps an organisation's feature set to a FieldReportingFeatureStatus. A null feature set counts
 * as disabled, and the result is always Resource.Success, never Error, so callers need not handle
 * failure.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.FieldReportingFeatureStatus
import com.dalnotix.axis.OrgFeatures

object CheckFieldReportingFeatureStatus : (OrgFeatures?) -> Resource<FieldReportingFeatureStatus> {
    override fun invoke(features: OrgFeatures?): Resource<FieldReportingFeatureStatus> {
        return if (features != null && features.isFeatureEnabled("enableFieldReporting")) {
            Resource.Success(FieldReportingFeatureStatus.Enabled())
        } else {
            Resource.Success(FieldReportingFeatureStatus.Disabled())
        }
    }
}
