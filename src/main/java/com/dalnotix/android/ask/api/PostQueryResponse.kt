/*
 * Holds a query's result, its sources as an untyped Gson JsonObject, the result ids and an
 * optional query id.
 */
package com.dalnotix.android.ask.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class PostQueryResponse(
    @SerializedName("result")
    val result: Result?,
    @SerializedName("sources")
    val sourcesMap: JsonObject?,
    @SerializedName("resultIds")
    val resultIds: ArrayList<String>?,
    @SerializedName("queryId")
    val queryId: String? = null
)
