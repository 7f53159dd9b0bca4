/*
 * Gson request body pairing a new team's name with its manager id.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class CreateTeamParam(
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("managerId")
    val managerId: String
)
