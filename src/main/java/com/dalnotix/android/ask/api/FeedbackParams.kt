/*
 * Wraps a list of request ids under the JSON key requestIds.
 */
package com.dalnotix.android.ask.api

import com.google.gson.annotations.SerializedName

data class FeedbackParams(
    @SerializedName("requestIds")
    val requestIds: List<String>
)
