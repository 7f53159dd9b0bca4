/*
 * Wraps a list of bundle ids under the JSON key bundleIds.
 */
package com.dalnotix.android.ask.api

import com.google.gson.annotations.SerializedName

data class QueryParams(
    @SerializedName("bundleIds")
    val bundleIds: List<String>
)
