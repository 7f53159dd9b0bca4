/*
 * Groups the values Gson reads from JSON keys named in each @SerializedName; only
 * redirectOnExitUrl is declared nullable.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class RegistrationInfo(
    @SerializedName("redirectOnExitUrl")
    val redirectOnExitUrl: String?,
    @SerializedName("learnerInfo")
    val learnerInfo: LearnerInfo,
    @SerializedName("courseStepId")
    val courseStepId: String,
    @SerializedName("rusticiCourseId")
    val rusticiCourseId: String,
)
