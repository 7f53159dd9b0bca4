/*
 * Carries one assignee's identifier, creation time and optional completion time, read from JSON
 * and passed between Android components as a Parcelable.
 */
package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

@Parcelize
data class AuthoredTeamCourseAssignee(
    @SerializedName("assigneeId")
    val assigneeId: String,
    @SerializedName("createdAt")
    val createdAt: Long,
    @SerializedName("assigneeCompletionTimestamp")
    val assigneeCompletionTimestamp: Long?,
) : Parcelable
