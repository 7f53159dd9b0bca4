/*
 * Renders the body of one team member's card: a padded, full-width column with the member's
 * details, then a past-due and due-soon section that is drawn only when due dates are enabled. The
 * lambda given to PastDueCard builds a PastDueMemberSelectedAction from this card's view model,
 * report data and manager flag and runs it straight away. MemberItemContent creates this class
 * inside a Card and invokes it with that card's column scope.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.ReportingViewModel
import com.dalnotix.api.LearnerCourseReportData

/**
 * A composable responsible for displaying the content of a team member's card.
 */
internal class MemberCardContent(
    private val dueDateEnabled: Boolean,
    private val learnerCourseReportData: LearnerCourseReportData,
    private val enabled: Boolean,
    private val reportingViewModel: ReportingViewModel,
    private val isUserManager: Boolean
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column {
            Row {
                Column(
                    modifier = Modifier
                        .padding(dimensionResource(R.dimen.margin_16dp))
                        .fillMaxWidth()
                        .align(Alignment.CenterVertically)
                ) {
                    DisplayMemberDetails(learnerCourseReportData)
                }
            }
            // When dueDateEnabled is false, the past-due section is not composed, so its counts
            // are never read and its action cannot run.
            if (dueDateEnabled) {
                // the fourth parameter of PastDueCard keeps its default value
                PastDueCard(
                    learnerCourseReportData.learnerData.pastDueCount,
                    learnerCourseReportData.learnerData.dueSoonCount,
                    enabled
                ) {
                    // A new action object is built each time the lambda runs and is then invoked
                    // with the trailing (), so the view model gets a LearnerReportData built from
                    // the current learner.
                    PastDueMemberSelectedAction(reportingViewModel, learnerCourseReportData, isUserManager)()
                }
            }
        }
    }
}
