/*
 * Decides from organization feature flags whether notices or featured content should show.
 */
package com.dalnotix.android.utils

import com.dalnotix.axis.OrgFeatures

object FeatureChecks {
    @JvmStatic
    fun isNoticesEnabled(enabledFeatures: OrgFeatures): Boolean {
        val noticesOnWebEnabled = enabledFeatures.isFeatureEnabled("enableNoticesOnWebPhase1")
        val mobileFeaturedContentEnabled =
            enabledFeatures.isFeatureEnabled("enableMobileFeaturedContent") &&
                    enabledFeatures.isFeatureEnabled("enableFeaturedContent")
        val pushNotificationsEnabled = enabledFeatures.isFeatureEnabled("enableAxisPushNotifications")
        if (mobileFeaturedContentEnabled || pushNotificationsEnabled) {
            return false
        }
        // Notices need the web flag on, push off, and the mobile featured flag off even when the
        // full featured pair is not on, e.g. web on, mobile on, featured off gives false.
        return noticesOnWebEnabled && !enabledFeatures.isFeatureEnabled("enableMobileFeaturedContent")
    }

    @JvmStatic
    fun isFeaturedContentEnabled(features: OrgFeatures?): Boolean {
        if (features == null) {
            return false
        }
        return features.isFeatureEnabled("enableMobileFeaturedContent") &&
                features.isFeatureEnabled("enableFeaturedContent")
    }
}
