/*
 * Renders the reporting settings bar twice, once with phone layout flags and once with tablet
 * layout flags. Each preview fills the sort and filter slots with fixed starting values. Every
 * callback is an empty lambda, so opening, closing or selecting changes nothing. Both controls
 * stay collapsed and enabled.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.courseSortOptions
import com.dalnotix.android.axis.learning.compose.FilterTypeSetting
import com.dalnotix.android.axis.learning.compose.SortOrderSetting
import com.dalnotix.android.axis.learning.reporting.reportingViews.ReportingSettings

/**
 * Phone variant; isPhone is true on both nested settings.
 */
@Composable
fun ReportingSettingsPhonePreview() {
    ReportingSettings(
        sortSetting = {
            SortOrderSetting(
                options = courseSortOptions,
                initialSelection = courseSortOptions.entries.first().key,
                isPhone = true,
                isExpanded = false,
                isEnabled = true,
                onOpen = {},
                onClose = {},
                onSelect = { },
            )
        },
        filterSetting = {
            FilterTypeSetting(
                initialSelection = FieldReportCourseTypeFilter.DueInSevenDays,
                isPhone = true,
                isExpanded = false,
                isEnabled = true,
                onOpen = { },
                onClose = { },
                onSelect = { },
            )
        },
        showExpanded = false
    )
}

/**
 * Matches the phone preview except that isPhone is false in both settings.
 */
@Composable
fun ReportingSettingsTabletPreview() {
    ReportingSettings(
        sortSetting = {
            SortOrderSetting(
                options = courseSortOptions,
                initialSelection = courseSortOptions.entries.first().key,
                isPhone = false,
                isExpanded = false,
                isEnabled = true,
                onOpen = {},
                onClose = {},
                onSelect = { },
            )
        },
        filterSetting = {
            FilterTypeSetting(
                initialSelection = FieldReportCourseTypeFilter.DueInSevenDays,
                isPhone = false,
                isExpanded = false,
                isEnabled = true,
                onOpen = { },
                onClose = { },
                onSelect = { },
            )
        },
        showExpanded = false
    )
}
