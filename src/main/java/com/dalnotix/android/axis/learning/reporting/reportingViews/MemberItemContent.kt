/*
 * Renders one row of the members lazy list as a white, elevated card whose content is
 * MemberCardContent. A single enabled flag gates both the card's own click and the past-due
 * section inside it. Clicking the card runs MemberSelectedAction, which hands this learner to the
 * view model's onMemberSelected.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.ReportingViewModel
import com.dalnotix.api.LearnerCourseReportData

/**
 * A composable responsible for displaying the content of a list item in the members list.
 */
internal class MemberItemContent(
    private val enabled: Boolean,
    private val reportingViewModel: ReportingViewModel,
    private val isUserManager: Boolean,
    private val dueDateEnabled: Boolean
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        learnerCourseReportData: LearnerCourseReportData?
    ) {
        // A null learnerCourseReportData composes nothing for this item, so it shows no card and
        // has no click target.
        if (learnerCourseReportData != null) {
            // MemberSelectedAction is created during composition and passed as onClick. It reads
            // the view model's teamId only when it is clicked, not when it is created.
            Card(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.margin_8dp))
                    .fillMaxWidth()
                    .clickable(
                        enabled = enabled,
                        onClick = MemberSelectedAction(reportingViewModel, learnerCourseReportData, isUserManager)
                    ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = dimensionResource(R.dimen.margin_2dp)
                ),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                // The Card content lambda runs in a ColumnScope, and this passes that scope into
                // MemberCardContent's invoke.
                MemberCardContent(
                    dueDateEnabled,
                    learnerCourseReportData,
                    enabled,
                    reportingViewModel,
                    isUserManager
                )(this)
            }
        }
    }
}
