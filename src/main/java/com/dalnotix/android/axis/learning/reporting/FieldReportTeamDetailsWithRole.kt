/*
 * Pairs a role string with one team's details in a single Parcelable value.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FieldReportTeamDetailsWithRole(
    val role: String,
    val teamDetails: FieldReportTeamDetailsWithHiddenCompletion,
) : Parcelable
