package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * Carries only the name; unlike CreateTeamParam, it has no managerId field.
 */
data class CreateTeamUpdateParam(
    @field:c_2("name")
    val name: String
)
