/*
 * Gson-serialized feedback record linking a query and response to item and bundle ids.
 */
package com.dalnotix.android.ask.api

import com.google.gson.annotations.SerializedName

data class AskDalnotixFeedback(
    @SerializedName("bundleIds") val bundleIds : List<String>,
    @SerializedName("feedback") val feedback : String?,
    @SerializedName("itemId") val itemId : String,
    @SerializedName("query") val query: String,
    @SerializedName("response") val response: String
)
