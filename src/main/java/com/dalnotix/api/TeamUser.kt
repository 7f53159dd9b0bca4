/*
 * Holds one user's id, role and active flag, which Gson reads under keys matching the property
 * names.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class TeamUser(@field:SerializedName("userId") val userId: String,
                    @field:SerializedName("role") val role: String,
                    @field:SerializedName("active") val active: Boolean)
