package com.dalnotix.android.ask.api

import zc.c_2

/**
 * Omitting responseMetadata gives an all-null ResponseMetadata, yet an explicit null is still
 * allowed.
 */
data class PostFeedbackResponse(
    @c_2("ResponseMetadata")
    val responseMetadata: ResponseMetadata? = ResponseMetadata()
)
