package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * All six fields are nullable and default to null, so a no-argument instance is valid.
 */
data class LiveviewSearchResultItem(
    @c_2("unitTitle")
    val unitTitle: String? = null,
    @c_2("exhibitId")
    val exhibitId: String? = null,
    @c_2("content")
    val content: String? = null,
    @c_2("path")
    val path: String? = null,
    @c_2("chapterTitle")
    val chapterTitle: String? = null,
    @c_2("exhibitTitle")
    val exhibitTitle: String? = null
)
