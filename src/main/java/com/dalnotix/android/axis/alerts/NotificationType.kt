package com.dalnotix.android.axis.alerts

/**
 * slug gives each type a fixed string key that is separate from the enum constant name.
 */
enum class NotificationType(val slug: String) {
    TEAM("notifications_team"),
    SELF("notifications_self"),
    CRITICAL("notifications_critical")
}
