/*
 * A no-argument function object whose invoke does nothing when called.
 */
package com.dalnotix.android.axis.learning.compose

internal object ReportingComposableKtTeamItemCardPreview1 : () -> Unit {
  override fun invoke() {
  }
}
