package com.dalnotix.android.axis.alerts

/**
 * Sealed, so a when over Disabled and Enabled needs no else branch.
 */
sealed class NoticesFeature {
    class Disabled : NoticesFeature()
    class Enabled : NoticesFeature()
}
