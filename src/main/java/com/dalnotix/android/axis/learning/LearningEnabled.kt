/*
 * Learning is either off, or on with a flag for reporting.
 */
package com.dalnotix.android.axis.learning

sealed class LearningEnabled {
  class Enabled(val withReporting: Boolean) : LearningEnabled()
  class Disabled : LearningEnabled()
}
