/*
 * A function object that accepts a FieldReportSortOption, ignores the option in invoke and
 * performs no action.
 */
package com.dalnotix.android.axis.learning.compose

import com.dalnotix.android.axis.learning.FieldReportSortOption

internal object ReportingComposableKtTeamsSortOrderSettingPreview2 :
    (FieldReportSortOption) -> Unit {
  override fun invoke(it: FieldReportSortOption) {
  }
}
