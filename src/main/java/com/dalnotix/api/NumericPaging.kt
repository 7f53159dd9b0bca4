package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * Contains paging data for certain [NumericNodeResponse]s.
 */
data class NumericPaging(
    @c_2("start") val start: Int,
    @c_2("next") val next: Int?,
    @c_2("count") val count: Int?,
    @c_2("remaining") val remaining: Int?,
    @c_2("totalCount") val totalCount: Int
)
