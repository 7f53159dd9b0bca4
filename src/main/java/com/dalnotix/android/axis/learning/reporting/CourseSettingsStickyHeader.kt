/*
 * Draws the course settings header pinned above a paged lazy list, passing the view model and
 * layout flags through to CourseSettingsWithSearch.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel

internal class CourseSettingsStickyHeader(
    private val pagingItems: LazyPagingItems<*>,
    private val fieldReportingViewModel: FieldReportingViewModel,
    private val isPhone: Boolean,
    private val enabled: Boolean,
) {

    @Composable
    fun Content(scope: LazyItemScope) {
        // The search field appears only when the paging list holds more than one item, so a count
        // of 1 hides it and 2 shows it.
        CourseSettingsWithSearch(
            fieldReportingViewModel = fieldReportingViewModel,
            isPhone = isPhone,
            enabled = enabled,
            showSearch = pagingItems.itemCount > 1
        )
    }
}
