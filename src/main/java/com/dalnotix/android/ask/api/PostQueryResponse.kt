package com.dalnotix.android.ask.api

import yc.i_2
import com.google.gson.annotations.SerializedName

/**
 * result, sourcesMap and resultIds have no default and must be passed, even as null.
 */
data class PostQueryResponse(
    @SerializedName("result")
    val result: Result?,
    @SerializedName("sources")
    val sourcesMap: i_2?,
    @SerializedName("resultIds")
    val resultIds: ArrayList<String>?,
    @SerializedName("queryId")
    val queryId: String? = null
)
