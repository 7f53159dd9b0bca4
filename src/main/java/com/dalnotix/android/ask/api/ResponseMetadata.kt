/*
 * Reads the metadata keys RequestId, HTTPStatusCode, HTTPHeaders and RetryAttempts into nullable
 * fields, each null when absent.
 */
package com.dalnotix.android.ask.api

import com.google.gson.annotations.SerializedName

data class ResponseMetadata(
    @SerializedName("RequestId")
    val requestId: String? = null,
    @SerializedName("HTTPStatusCode")
    val statusCode: Int? = null,
    @SerializedName("HTTPHeaders")
    val headers: HTTPHeaders? = null,
    @SerializedName("RetryAttempts")
    val retryAttempts: Int? = null
)
