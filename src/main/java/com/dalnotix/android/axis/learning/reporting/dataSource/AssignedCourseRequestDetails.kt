/*
 * Parcelable bundle pairing an assigned-courses request with the learner's display name and
 * username, an optional trainer name, and a manager flag defaulting to false.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import android.os.Parcelable

import com.dalnotix.api.AssignedCoursesRequest

import kotlinx.parcelize.Parcelize

@Parcelize
data class AssignedCourseRequestDetails(
    val assignedCoursesRequest: AssignedCoursesRequest,
    val learnerName: String,
    val learnerUserName: String,
    val trainerName: String?,
    val isUserManager: Boolean = false
) : Parcelable
