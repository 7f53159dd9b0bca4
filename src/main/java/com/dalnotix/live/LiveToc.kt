/*
 * Gson fills two ids plus nested spine and metadata objects. If those keys are absent, the empty
 * Spine() and Metadata() defaults remain instead of null.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class LiveToc(
    @SerializedName("bundleHistoryId") val bundleHistoryId: String? = null,
    @SerializedName("spine") val spine: Spine? = Spine(),
    @SerializedName("s9id") val s9id: String? = null,
    @SerializedName("metadata") val metadata: Metadata? = Metadata()
)
