package com.dalnotix.api

import com.google.gson.annotations.SerializedName

/**
 * Contains paging data with string positions.
 */
data class Paging(
    @SerializedName("start") val start: String?,
    @SerializedName("next") val next: String?,
    @SerializedName("count") val count: Int,
    @SerializedName("remaining") val remaining: Int
)
