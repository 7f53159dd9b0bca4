/*
 * Gson maps the JSON keys completion, stop_reason and stop onto nullable strings, each left null
 * when its key is missing.
 */
package com.dalnotix.android.ask.api

import com.google.gson.annotations.SerializedName

data class Result(
    @SerializedName("completion")
    val completion: String? = null,
    @SerializedName("stop_reason")
    val stopReason: String? = null,
    @SerializedName("stop")
    val stop: String? = null,
)
