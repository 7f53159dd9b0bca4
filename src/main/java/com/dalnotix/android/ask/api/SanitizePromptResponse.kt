package com.dalnotix.android.ask.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only statusCode has no SerializedName key name, and it is not nullable.
 */
@Keep
data class SanitizePromptResponse(
    @SerializedName("success")
    val success : String?,
    @SerializedName("comprehendProperties")
    val comprehendProperties : ComprehendResponse?,
    val statusCode: Int
)
