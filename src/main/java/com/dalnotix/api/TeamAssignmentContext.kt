/*
 * Carries the optional team name, course name and role for an assignment as mapped JSON fields.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class TeamAssignmentContext(
        @SerializedName("teamName") val teamName: String?,
        @SerializedName("courseName") val courseName: String?,
        @SerializedName("role") val role: String?
)
