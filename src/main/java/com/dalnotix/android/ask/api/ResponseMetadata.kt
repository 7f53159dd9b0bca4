package com.dalnotix.android.ask.api

import zc.c_2

/**
 * ResponseMetadata() has every field null, as PostFeedbackResponse's default relies on.
 */
data class ResponseMetadata(
    @c_2("RequestId")
    val requestId: String? = null,
    @c_2("HTTPStatusCode")
    val statusCode: Int? = null,
    @c_2("HTTPHeaders")
    val headers: HTTPHeaders? = null,
    @c_2("RetryAttempts")
    val retryAttempts: Int? = null
)
