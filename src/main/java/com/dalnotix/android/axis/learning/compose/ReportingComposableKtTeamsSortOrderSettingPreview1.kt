/*
 * A function object that takes a Boolean, ignores it and does nothing.
 */
package com.dalnotix.android.axis.learning.compose

internal object ReportingComposableKtTeamsSortOrderSettingPreview1 : (Boolean) ->
    Unit {
  override fun invoke(it: Boolean) {
  }
}
