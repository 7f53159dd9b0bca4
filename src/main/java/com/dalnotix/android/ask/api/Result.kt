package com.dalnotix.android.ask.api

import zc.c_2

/**
 * Every field is nullable with a null default, so the no-argument form leaves all three unset.
 */
data class Result(
    @c_2("completion")
    val completion: String? = null,
    @c_2("stop_reason")
    val stopReason: String? = null,
    @c_2("stop")
    val stop: String? = null,
)
