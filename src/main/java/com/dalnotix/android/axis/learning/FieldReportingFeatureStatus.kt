/*
 * Two-state marker for whether field reporting is on or off.
 */
package com.dalnotix.android.axis.learning

sealed class FieldReportingFeatureStatus {
  class Enabled : FieldReportingFeatureStatus()
  class Disabled : FieldReportingFeatureStatus()
}
