package com.dalnotix.api

import zc.c_2

/**
 * Carries only the name; unlike CreateTeamParam, it has no managerId field.
 */
data class CreateTeamUpdateParam(
    @field:c_2("name")
    val name: String
)
