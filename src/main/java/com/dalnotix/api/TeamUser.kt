package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

data class TeamUser(@field:c_2("userId") val userId: String,
                    @field:c_2("role") val role: String,
                    @field:c_2("active") val active: Boolean)
