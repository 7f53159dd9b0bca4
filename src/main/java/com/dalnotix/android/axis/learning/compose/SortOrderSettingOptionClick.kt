/*
 * Click handler for one sort option. It reports the entry's key, not its Int value, then passes
 * false to the menu-state callback.
 */
package com.dalnotix.android.axis.learning.compose

import com.dalnotix.android.axis.learning.FieldReportSortOption

internal class SortOrderSettingOptionClick(
    private val onSortOptionSelected: (FieldReportSortOption) -> Unit,
    private val reportOption: Map.Entry<FieldReportSortOption, Int>,
    private val onSortMenuStateUpdate: (Boolean) -> Unit,
): () -> Unit {
    override fun invoke() {
        // The selection is reported before the menu-state update, so the chosen key is delivered
        // first.
        onSortOptionSelected(reportOption.key)
        onSortMenuStateUpdate(false)
    }
}
