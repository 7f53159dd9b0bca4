package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable

import com.dalnotix.android.axis.learning.reporting.ReportingViewModel

/**
 * This composable is responsible for rendering the team courses list card.
 */
internal class CoursesListContent(
    private val reportingViewModel: ReportingViewModel,
    private val dueDateEnabled: Boolean,
    private val enabled: Boolean
) {
    /**
     * Captures arguments for DisplayCoursesListCard. Unlike the members list, it takes no
     * isUserManager flag.
     */
    @Composable
    operator fun invoke() {
        DisplayCoursesListCard(reportingViewModel, dueDateEnabled, enabled)
    }

}
