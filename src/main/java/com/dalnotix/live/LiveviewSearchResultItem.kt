/*
 * Describes one search hit as Gson reads it; every field is a nullable string defaulting to null,
 * so any absent key yields null.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class LiveviewSearchResultItem(
    @SerializedName("unitTitle")
    val unitTitle: String? = null,
    @SerializedName("exhibitId")
    val exhibitId: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("chapterTitle")
    val chapterTitle: String? = null,
    @SerializedName("exhibitTitle")
    val exhibitTitle: String? = null
)
