/*
 * Draws the team settings header pinned above a paged lazy list, passing the view model, layout
 * and due-date flags to TeamSettingsWithSearch.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel

internal class TeamSettingsStickyHeader(
    private val fieldReportingViewModel: FieldReportingViewModel,
    private val isPhone: Boolean,
    private val pagingItems: LazyPagingItems<*>,
    private val dueDateEnabled: Boolean,
    private val enabled: Boolean,
) {

    @Composable
    fun Content(scope: LazyItemScope) {

        // The search field appears only once the paging list holds two or more items; the scope
        // argument is unused.
        return TeamSettingsWithSearch(
            fieldReportingViewModel = fieldReportingViewModel,
            isPhone = isPhone,
            showSearch = pagingItems.itemCount > 1,
            dueDateEnabled = dueDateEnabled,
            enabled = enabled
        )
    }
}
