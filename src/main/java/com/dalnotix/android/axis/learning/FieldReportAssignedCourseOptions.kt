/*
 * Parcelable request options for one team's authored course; sort and direction default to
 * completionPercentage ascending, while filter must always be passed.
 */
package com.dalnotix.android.axis.learning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FieldReportAssignedCourseOptions(
    val teamId: String,
    val authoredCourseId: String,
    val sort: String = FieldReportSortColumn.CompletionPercentage.columnName,
    val direction: String = FieldReportSortDirection.AscendingOrder.type,
    val filter: String
) :
    Parcelable
