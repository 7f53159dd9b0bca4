/*
 * Two-state marker telling callers whether alerts are switched on.
 */
package com.dalnotix.android.axis.alerts

sealed class AlertsFeature {
    class Enabled : AlertsFeature()
    class Disabled : AlertsFeature()
}
