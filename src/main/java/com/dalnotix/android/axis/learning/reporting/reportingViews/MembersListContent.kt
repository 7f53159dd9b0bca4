/*
 * Wraps DisplayMembersListCard in a class. Its composable invoke passes the view model and the
 * manager, due-date and enabled flags through unchanged.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable

import com.dalnotix.android.axis.learning.reporting.ReportingViewModel

/**
 * This composable is responsible for rendering the team members list card.
 */
internal class MembersListContent(
    private val reportingViewModel: ReportingViewModel,
    private val isUserManager: Boolean,
    private val dueDateEnabled: Boolean,
    private val enabled: Boolean
) {
    @Composable
    operator fun invoke() {
        DisplayMembersListCard(reportingViewModel, isUserManager, dueDateEnabled, enabled)
    }
}
