package com.dalnotix.android.ask.api

import zc.c_2

/**
 * Every header defaults to null when absent; content-length stays a string, not a number.
 */
data class HTTPHeaders(
    @c_2("x-amzn-requestid")
    val requestId: String? = null,
    @c_2("content-type")
    val contentType: String? = null,
    @c_2("content-length")
    val contentLength: String? = null,
    @c_2("date")
    val date: String? = null
)
