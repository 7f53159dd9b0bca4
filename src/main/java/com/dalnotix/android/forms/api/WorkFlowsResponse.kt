package com.dalnotix.android.forms.api

/**
 * The forms server's envelope around every [JotFormApi] answer: the payload is [content].
 */
data class WorkFlowsResponse<T>(
    val responseCode: Int,
    val message: String?,
    val content: T,
    val duration: String?,
)
