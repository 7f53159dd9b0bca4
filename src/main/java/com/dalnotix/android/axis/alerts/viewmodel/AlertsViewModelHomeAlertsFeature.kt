package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.axis.OrgFeatures

/** Returns true if notices or remote sign-off are enabled together with training and the mobile training beta */
private object AlertsViewModelHomeAlertsFeature : (OrgFeatures?) -> Boolean {
    override fun invoke(features: OrgFeatures?): Boolean {
      // Either notices or remote sign-off suffices, but training and its mobile beta must both be
      // on; null features give false.
      return features != null &&
          (
              features.isFeatureEnabled("enableNoticesOnWebPhase1") ||
                  features.isFeatureEnabled("enableRemoteTrainerSignoff")
          ) &&
          features.isFeatureEnabled("enableTraining") &&
          features.isFeatureEnabled("enableTrainingMobileBeta")
  }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val homeAlertsFeatureMapper: (OrgFeatures?) -> Boolean = AlertsViewModelHomeAlertsFeature
