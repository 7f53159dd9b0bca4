/*
 * Holds four nullable chapter strings, each bound by @SerializedName to the JSON key of the same
 * name.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class ChapterInfo (

    @SerializedName("designation")
    val designation: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("enumeration")
    val enumeration: String? = null,

    @SerializedName("path")
    val path: String? = null

)
