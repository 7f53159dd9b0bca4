/*
 * Parcelable pair of an assigned course id and an optional team id.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReportingCourseData(
    val assignedCourseId: String,
    val teamId: String?
) : Parcelable
