/*
 * Names the app-level events; each entry exposes a lookupKey string, for example LOGIN.lookupKey,
 * which is logged under EventTypes.APP_EVENT after login.
 */
package com.dalnotix.android.axis.analytics

enum class AppEvents(override val lookupKey : String) : LookUpKeyInterface {
    LOGIN("Login"),
    LOGOUT("Logout"),
    FOREGROUNDED("Foregrounded"),
    BACKGROUNDED("Backgrounded"),
    PUSH_NOTIFICATION("PushNotification"),
    DEEP_LINK("DeepLink"),
    ORIENTATION_CHANGED("OrientationChanged"),
    PRIVACY_SETTINGS("PrivacySetting"),
    PREFERRED_LANGUAGE("PreferredLanguage"),
    INACTIVITY_LOGOUT("InactivityLogout"),
    INACTIVITY_RESET("InactivityReset")
}
