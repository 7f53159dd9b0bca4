package com.dalnotix.android.ask.api

import zc.c_2

/**
 * Nothing here rejects an empty or duplicate requestIds list.
 */
data class FeedbackParams(
    @c_2("requestIds")
    val requestIds: List<String>
)
