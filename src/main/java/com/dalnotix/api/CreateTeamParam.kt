package com.dalnotix.api

import zc.c_2

/**
 * Both fields are non-null, so a team is always created with a manager id.
 */
data class CreateTeamParam(
    @field:c_2("name")
    val name: String,
    @field:c_2("managerId")
    val managerId: String
)
