package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are non-null, so a team is always created with a manager id.
 */
data class CreateTeamParam(
    @field:c_2("name")
    val name: String,
    @field:c_2("managerId")
    val managerId: String
)
