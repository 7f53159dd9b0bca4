/*
 * Implements a sort-option-selected callback as a no-op; the chosen option is ignored.
 */
package com.dalnotix.android.axis.learning.compose

import com.dalnotix.android.axis.learning.FieldReportSortOption

internal object CoursesSortOrderSettingPreviewOptionSelected :
    (FieldReportSortOption) -> Unit {
    override fun invoke(p1: FieldReportSortOption) = Unit
}
