package com.dalnotix.api

import com.google.gson.annotations.SerializedName

/**
 * Contains paging data for certain [NumericNodeResponse]s.
 */
data class NumericPaging(
    @SerializedName("start") val start: Int,
    @SerializedName("next") val next: Int?,
    @SerializedName("count") val count: Int?,
    @SerializedName("remaining") val remaining: Int?,
    @SerializedName("totalCount") val totalCount: Int
)
