package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields default to null, so each may be absent.
 */
data class ChapterInfo (

    @c_2("designation")
    val designation: String? = null,

    @c_2("title")
    val title: String? = null,

    @c_2("enumeration")
    val enumeration: String? = null,

    @c_2("path")
    val path: String? = null

)
