/*
 * Works like MemberSelectedAction, but sends the data to onPastDueMemberSelected instead.
 * MemberCardContent runs it from the lambda it gives to the past-due section. The
 * LearnerReportData is built from the same fields, and teamId is read from the view model at the
 * moment the action is invoked.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import com.dalnotix.android.axis.learning.reporting.ReportingViewModel
import com.dalnotix.android.axis.learning.reporting.dataSource.LearnerReportData
import com.dalnotix.api.LearnerCourseReportData

/**
 * onClick handler for when the past due section of the member card is clicked
 */
internal class PastDueMemberSelectedAction(
    private val reportingViewModel: ReportingViewModel,
    private val learnerCourseReportData: LearnerCourseReportData,
    private val isUserManager: Boolean
) : () -> Unit {
    override fun invoke() {
        reportingViewModel.onPastDueMemberSelected(
            LearnerReportData(
                learnerName = learnerCourseReportData.learnerName,
                userName = learnerCourseReportData.userName,
                learnerId = learnerCourseReportData.learnerData.learnerId,
                teamId = reportingViewModel.teamId,
                isUserManager = isUserManager,
                currentUserIsAssignee = learnerCourseReportData.currentUserIsAssignee
            )
        )
    }
}
