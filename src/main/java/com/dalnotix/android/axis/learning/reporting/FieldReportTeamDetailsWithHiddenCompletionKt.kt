/*
 * Builds the Parcelable FieldReportTeamDetailsWithHiddenCompletion from an API
 * FieldReportTeamDetails, copying every count and deriving only the hide flag.
 */
package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.api.FieldReportTeamDetails

/**
 * The flag is true only when assigned equals completed and the filter equals the active-courses
 * type, so under that filter 4 of 4 hides and 3 of 4 does not.
 */
fun FieldReportTeamDetails.teamWithHiddenCompletion(
    courseTypeFilter: String? = null
): FieldReportTeamDetailsWithHiddenCompletion {
    return FieldReportTeamDetailsWithHiddenCompletion(
        teamId = teamId,
        teamName = teamName,
        memberCount = memberCount,
        completionPercentage = completionPercentage,
        totalAssigned = totalAssigned,
        totalCompleted = totalCompleted,
        pastDueCount = pastDueCount,
        dueSoonCount = dueSoonCount,
        hideCompletedProgress = (totalAssigned == totalCompleted) &&
            (courseTypeFilter == FieldReportCourseTypeFilter.ActiveCourses.type)
    )
}
