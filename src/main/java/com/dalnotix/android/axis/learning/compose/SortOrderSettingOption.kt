/*
 * Draws one sort option from a map entry. The entry's Int value goes to CheckableMenuOption as its
 * first argument, and the option is checked when the entry's key equals the selected option.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.FieldReportSortOption

internal class SortOrderSettingOption(
    private val reportOption: Map.Entry<FieldReportSortOption, Int>,
    private val selectedOption: FieldReportSortOption
) {
    @Composable
    operator fun invoke() {
        CheckableMenuOption(
            reportOption.value,
            reportOption.key == selectedOption
        )
    }
}
