package com.dalnotix.android

/**
 * Where PrivacySettingActivity was started from; it travels as the "launch_mode" extra. The same
 * enum as LoginEntryPoint, which the sign-in screens put in that extra.
 */
typealias UserConsentLaunchMode = LoginEntryPoint
