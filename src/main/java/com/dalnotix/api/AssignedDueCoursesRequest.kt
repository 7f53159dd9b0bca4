package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as c_2

@Parcelize
data class AssignedDueCoursesRequest(
    @c_2("assignedCourseId")
    val assignedCourseId: String,
    @c_2("learnerId")
    val learnerId: String,
    @c_2("stepsCompleted")
    val stepsCompleted: Int,
    @c_2("totalSteps")
    val totalSteps: Int,
    @c_2("signedOffAt")
    val signedOffAt: Long?,
    @c_2("signedOffBy")
    val signedOffBy: String?,
    @c_2("signOffTrainerName")
    val signOffTrainerName: String?,
    @c_2("signOffTrainerUsername")
    val signOffTrainerUsername: String?,
    @c_2("courseLevelSignOffRequired")
    val courseLevelSignOffRequired: Boolean,
    @c_2("assigneeCompletionTimestamp")
    val assigneeCompletionTimestamp: Long?,
    @c_2("trainerSignOffTimestamp")
    val trainerSignOffTimestamp: Long?,

    @c_2("completionPercentage")
    val completionPercentage: Float,
    @c_2("signOff")
    val signOff: Int,
    @c_2("dueDate")
    val dueDate: String?,
    @c_2("teamId")
    val teamId: String?,
    @c_2("teamName")
    val teamName: String?,
    @c_2("roleForLearner")
    val roleForLearner: String?,
): Parcelable
