package com.dalnotix.android.axis.notifications

import android.os.Parcelable
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import kotlinx.parcelize.Parcelize

/**
 * A local notification as GenerateLocalNotification posts it. It travels as a Parcelable extra
 * and, for a reminder alarm, as Gson JSON.
 */
@Parcelize
data class LocalNotification(
    val title: String,
    val message: String,
    val update: Update? = null,
    val teamCourseAssignee: TeamCourseAssignee? = null,
    val assignedCourseId: String? = null,
    val notificationType: LocalNotificationType,
    val coachingApprovalsDataList: List<CoachingApprovalsStepsData> = emptyList(),
) : Parcelable
