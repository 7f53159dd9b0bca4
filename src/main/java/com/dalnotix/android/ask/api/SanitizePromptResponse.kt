package com.dalnotix.android.ask.api

import androidx.annotation.Keep
import zc.c_2

/**
 * Only statusCode has no c_2 key name, and it is not nullable.
 */
@Keep
data class SanitizePromptResponse(
    @c_2("success")
    val success : String?,
    @c_2("comprehendProperties")
    val comprehendProperties : ComprehendResponse?,
    val statusCode: Int
)
