package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * Contains paging data with string positions.
 */
data class Paging(
    @c_2("start") val start: String?,
    @c_2("next") val next: String?,
    @c_2("count") val count: Int,
    @c_2("remaining") val remaining: Int
)
