/*
 * Implements a no-argument function type, so an instance can be passed directly as an onClick.
 * When invoked, it copies the learner's name, user name, id and assignee flag into a
 * LearnerReportData, adds the view model's teamId and the manager flag, and passes the result to
 * onMemberSelected.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import com.dalnotix.android.axis.learning.reporting.ReportingViewModel
import com.dalnotix.android.axis.learning.reporting.dataSource.LearnerReportData
import com.dalnotix.api.LearnerCourseReportData

/**
 * onClick handler for when the member card is clicked
 */
internal class MemberSelectedAction(
    private val reportingViewModel: ReportingViewModel,
    private val learnerCourseReportData: LearnerCourseReportData,
    private val isUserManager: Boolean
) : () -> Unit {
    override fun invoke() {
        reportingViewModel.onMemberSelected(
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
