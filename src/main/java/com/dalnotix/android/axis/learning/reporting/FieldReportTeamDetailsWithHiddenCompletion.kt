/*
 * Holds one team's reporting totals and a flag for hiding completed progress, and is Parcelable so
 * it can travel in a Bundle.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FieldReportTeamDetailsWithHiddenCompletion(
    val teamId: String,
    val teamName: String,
    val memberCount: Int,
    val completionPercentage: Float,
    val totalAssigned: Int,
    val totalCompleted: Int,
    val pastDueCount: Int,
    val dueSoonCount: Int,
    val hideCompletedProgress: Boolean = false
) : Parcelable
