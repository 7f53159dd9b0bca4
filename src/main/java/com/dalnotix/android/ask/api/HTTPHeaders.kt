/*
 * Maps lowercase HTTP header names to nullable fields, so any header absent from the JSON stays
 * null.
 */
package com.dalnotix.android.ask.api

import com.google.gson.annotations.SerializedName

data class HTTPHeaders(
    @SerializedName("x-amzn-requestid")
    val requestId: String? = null,
    @SerializedName("content-type")
    val contentType: String? = null,
    @SerializedName("content-length")
    val contentLength: String? = null,
    @SerializedName("date")
    val date: String? = null
)
