/*
 * Maps org features to the notifications state. It is Disabled when the features are missing or
 * neither enableNotifications nor enableFeedbackNotifications is on, and Enabled when either is.
 * Example: with only feedback notifications on, the state is Enabled. The read-count observers
 * recompute whenever this state changes.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.android.axis.alerts.NotificationsFeature
import com.dalnotix.axis.OrgFeatures

/** Returns the [NotificationsFeature] state for the org's features */
private object AlertsViewModelNotificationsFeatureState : (OrgFeatures?) -> NotificationsFeature {
    override fun invoke(features: OrgFeatures?): NotificationsFeature {
        return if (features == null || (
                !features.isFeatureEnabled("enableNotifications") &&
                    !features.isFeatureEnabled("enableFeedbackNotifications")
                )
        ) {
            NotificationsFeature.Disabled()
        } else {
            NotificationsFeature.Enabled()
        }
    }
}

/** The mapper that [AlertsViewModel] applies under this name. */
internal val notificationsFeatureStateMapper: (OrgFeatures?) -> NotificationsFeature = AlertsViewModelNotificationsFeatureState
