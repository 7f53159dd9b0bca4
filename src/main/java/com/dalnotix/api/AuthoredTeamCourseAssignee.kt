package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as c_2

/**
 * Parcelable. Only assigneeCompletionTimestamp may be null, while assigneeId and createdAt are
 * always set.
 */
@Parcelize
data class AuthoredTeamCourseAssignee(
    @c_2("assigneeId")
    val assigneeId: String,
    @c_2("createdAt")
    val createdAt: Long,
    @c_2("assigneeCompletionTimestamp")
    val assigneeCompletionTimestamp: Long?,
) : Parcelable
