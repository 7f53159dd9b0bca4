package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.axis.OrgFeatures

/** Returns true if remote sign-off is enabled together with training and the mobile training beta */
private object AlertsViewModelHomeSignOffAlertsFeature : (OrgFeatures?) -> Boolean {
    override fun invoke(features: OrgFeatures?): Boolean {
      // Stricter than the home alerts check: notices alone never qualify, remote sign-off is
      // required alongside both training flags.
      return features != null && features.isFeatureEnabled("enableRemoteTrainerSignoff") &&
          features.isFeatureEnabled("enableTraining") &&
          features.isFeatureEnabled("enableTrainingMobileBeta")
  }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val homeSignOffAlertsFeatureMapper: (OrgFeatures?) -> Boolean = AlertsViewModelHomeSignOffAlertsFeature
