package com.dalnotix.android.axis.alerts

/**
 * Same Disabled/Enabled shape as NoticesFeature, but a distinct type, so the two cannot mix.
 */
sealed class NotificationsFeature {
    class Disabled : NotificationsFeature()
    class Enabled : NotificationsFeature()
}
