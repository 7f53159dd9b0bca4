/*
 * Holds the ResponseMetadata object, which defaults to one with all fields null.
 */
package com.dalnotix.android.ask.api

import com.google.gson.annotations.SerializedName

data class PostFeedbackResponse(
    @SerializedName("ResponseMetadata")
    val responseMetadata: ResponseMetadata? = ResponseMetadata()
)
