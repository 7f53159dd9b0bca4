/*
 * Keeps a fixed, read-only table that pairs each per-feature override preference key with an org
 * feature name, and exposes the keys and the names as two separate collections. Everything lives
 * in the companion, so callers reach it through the class name. At logout, clearOverridesOnLogout
 * resets two stored override state entries in a separate preferences file. It writes only those
 * two entries and never touches the per-feature keys in the table.
 */
package com.dalnotix.android

import android.content.Context
import android.util.Log

/**
 * Declared abstract and holding only a companion, so it is never instantiated directly.
 */
abstract class OrgFeatureOverrides {
    companion object {

        /**
         * Keys are SharedPreferences keys.
         *
         * Values are OrgFeature names.
         */
        private val featureOverrideNames =
            mapOf(
                "pref_key_org_feature_override_notices_on_web_phase_1" to
                    "enableNoticesOnWebPhase1",
                "pref_key_org_feature_override_notifications" to "enableNotifications",
                "pref_key_org_feature_override_feedback_notifications" to
                    "enableFeedbackNotifications",
                "pref_key_org_feature_override_content_feedback" to "enableInkdocFeedback",
                "pref_key_org_feature_override_training" to "enableTraining",
                "pref_key_org_feature_override_collection_filter_improvement" to
                    "enableCollectionAndFilterImprovements",
                "pref_key_org_feature_override_remote_trainer_sign_off" to
                    "enableRemoteTrainerSignoff",
                "pref_key_org_feature_override_consent_form" to
                    "enableTrackingConsentMobile",
                "pref_key_org_feature_override_due_date" to "enableDueDate",
                "pref_key_org_feature_override_field_reporting" to "enableFieldReporting",
                "pref_key_org_feature_override_manager_mark_complete" to
                    "enableManagerCompletion",
                "pref_key_org_feature_override_manager_action" to
                    "enableAssignmentReasons",
                "pref_key_org_feature_override_mobile_featured_content" to
                    "enableMobileFeaturedContent",
                "pref_key_org_feature_override_mobile_live_view" to "enableMobileLiveView",
                "pref_key_org_feature_override_coaching" to
                    "enableCoachingAndFeedbackStepType",
                "pref_key_org_feature_override_language_preference" to
                    "enableLanguagePreference",
                "pref_key_org_feature_override_assessment_gating" to
                    "LP2023AssessmentGatingO",
                "pref_key_org_feature_override_page_progress_gating" to
                    "LP2023PageGatingO"
            )

        /** The SharedPreferences keys for all Org Feature Overrides. */
        val featureOverrideKeys: Set<String> = featureOverrideNames.keys

        /** The names of all Org Feature Overrides. */
        val featureOverrideValues: Collection<String> = featureOverrideNames.values

        /**
         * Clear the stored sharedPreferences state of the org feature overrides when the user
         * logs out.
         */
        fun clearOverridesOnLogout(context: Context) {
            // The file name must be the same one that holds the override state, or this clear
            // would write to a different file.
            val sharedPref =
                context.getSharedPreferences(
                    "com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY",
                    Context.MODE_PRIVATE
                )
            // Both writes go through one editor and are committed together by the single apply()
            // call.
            with(sharedPref.edit()) {
                // An empty string is stored instead of removing the key, so readers find "" rather
                // than a missing entry. The original and current state are always reset together.
                putString("com.dalnotix.android.axis.ORG_FEATURES_OVERRIDE_ORIGINAL_STATE_KEY", "")
                putString("com.dalnotix.android.axis.ORG_FEATURES_OVERRIDE_CURRENT_STATE_KEY", "")
                Log.d(
                    "OrgFeatureOverrideHelper",
                    "user logout, clear orgfeature overriding shared preferences"
                )
                // apply() updates memory at once and writes to disk in the background, so it
                // returns without waiting and reports no failure.
                apply()
            }
        }
    }
}
