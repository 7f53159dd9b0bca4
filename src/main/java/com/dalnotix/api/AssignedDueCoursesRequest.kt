/*
 * Holds one learner's progress and sign-off details for an assigned course as JSON-mapped values:
 * step counts, a Float completion percentage, Long timestamps and optional trainer, team and
 * due-date fields.
 */
package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * Parcelize generates the Parcelable code from the constructor properties, so adding or reordering
 * a property changes the parcel layout. Each SerializedName fixes the JSON key, so a property can
 * be renamed without changing the wire format.
 */
@Parcelize
data class AssignedDueCoursesRequest(
    @SerializedName("assignedCourseId")
    val assignedCourseId: String,
    @SerializedName("learnerId")
    val learnerId: String,
    @SerializedName("stepsCompleted")
    val stepsCompleted: Int,
    @SerializedName("totalSteps")
    val totalSteps: Int,
    @SerializedName("signedOffAt")
    val signedOffAt: Long?,
    @SerializedName("signedOffBy")
    val signedOffBy: String?,
    @SerializedName("signOffTrainerName")
    val signOffTrainerName: String?,
    @SerializedName("signOffTrainerUsername")
    val signOffTrainerUsername: String?,
    @SerializedName("courseLevelSignOffRequired")
    val courseLevelSignOffRequired: Boolean,
    @SerializedName("assigneeCompletionTimestamp")
    val assigneeCompletionTimestamp: Long?,
    @SerializedName("trainerSignOffTimestamp")
    val trainerSignOffTimestamp: Long?,

    @SerializedName("completionPercentage")
    val completionPercentage: Float,
    @SerializedName("signOff")
    val signOff: Int,
    @SerializedName("dueDate")
    val dueDate: String?,
    @SerializedName("teamId")
    val teamId: String?,
    @SerializedName("teamName")
    val teamName: String?,
    @SerializedName("roleForLearner")
    val roleForLearner: String?,
): Parcelable
