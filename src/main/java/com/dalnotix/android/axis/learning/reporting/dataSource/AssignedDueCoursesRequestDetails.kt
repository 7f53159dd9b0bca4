/*
 * Parcelable bundle pairing one due-course assignment row with the learner's display name and
 * username, plus a manager flag defaulting to false.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import android.os.Parcelable

import com.dalnotix.api.AssignedDueCoursesRequest

import kotlinx.parcelize.Parcelize

@Parcelize
data class AssignedDueCoursesRequestDetails(
    val assignedDueCoursesRequest: AssignedDueCoursesRequest,
    val learnerName: String,
    val learnerUserName: String,
    val isUserManager: Boolean = false
) : Parcelable
