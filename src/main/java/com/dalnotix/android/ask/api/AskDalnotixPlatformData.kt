/*
 * Gson model with a single awsApiKey field, empty by default.
 */
package com.dalnotix.android.ask.api

import com.google.gson.annotations.SerializedName

data class AskDalnotixPlatformData (
    @SerializedName("awsApiKey") val awsApiKey: String = "",
)
