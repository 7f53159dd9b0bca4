package com.dalnotix.android.ask.api

import zc.c_2

/**
 * bundleIds cannot be null, but nothing here rejects an empty list.
 */
data class QueryParams(
    @c_2("bundleIds")
    val bundleIds: List<String>
)
