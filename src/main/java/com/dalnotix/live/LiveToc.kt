package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * spine and metadata default to new objects rather than null, yet their types still permit null.
 */
data class LiveToc(
    @c_2("bundleHistoryId") val bundleHistoryId: String? = null,
    @c_2("spine") val spine: Spine? = Spine(),
    @c_2("s9id") val s9id: String? = null,
    @c_2("metadata") val metadata: Metadata? = Metadata()
)
