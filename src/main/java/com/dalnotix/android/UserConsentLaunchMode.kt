package com.dalnotix.android

/** Where PrivacySettingActivity was started from; it travels as the "launch_mode" extra. */
enum class UserConsentLaunchMode {
    LAUNCHED_FROM_SETTING,
    LOGIN,
    LOGIN_SSO,
    SIGNED_IN_USER_MISSING_CONSENT
}
