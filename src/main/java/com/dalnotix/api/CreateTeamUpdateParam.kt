/*
 * Gson-serialized body holding only a team name under the key name.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class CreateTeamUpdateParam(
    @field:SerializedName("name")
    val name: String
)
