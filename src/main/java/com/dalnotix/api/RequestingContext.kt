/*
 * Holds a single role, read from the JSON key "role", possibly null.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class RequestingContext(
    @SerializedName("role")
    val role: String?,
)
