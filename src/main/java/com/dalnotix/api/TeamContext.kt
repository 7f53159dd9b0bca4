/*
 * Carries an optional team name and role mapped from JSON.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class TeamContext(
        @SerializedName("teamName") val teamName: String?,
        @SerializedName("role") val role: String?
)
