/*
 * Parcelable field report options; calling FieldReportOptions() gives the teams type,
 * completionPercentage ascending and active courses, with no query q.
 */
package com.dalnotix.android.axis.learning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FieldReportOptions(
    val q: String? = null,
    val type: String = FieldReportType.TEAMS.type,
    val sort: String = FieldReportSortColumn.CompletionPercentage.columnName,
    val direction: String = FieldReportSortDirection.AscendingOrder.type,
    val courseTypeFilter: String = FieldReportCourseTypeFilter.ActiveCourses.type
) : Parcelable
