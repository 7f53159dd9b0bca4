package com.dalnotix.android.ask.api

import yc.i_2
import zc.c_2

/**
 * result, sourcesMap and resultIds have no default and must be passed, even as null.
 */
data class PostQueryResponse(
    @c_2("result")
    val result: Result?,
    @c_2("sources")
    val sourcesMap: i_2?,
    @c_2("resultIds")
    val resultIds: ArrayList<String>?,
    @c_2("queryId")
    val queryId: String? = null
)
