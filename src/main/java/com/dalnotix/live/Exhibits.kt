package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is a nullable String, spineheight included, so callers parse and null-check values
 * themselves.
 */
data class Exhibits(
    @c_2("spineheight") val spineheight: String? = null,
    @c_2("designation") val designation: String? = null,
    @c_2("title") val title: String? = null,
    @c_2("enumeration") val enumeration: String? = null,
    @c_2("s9id") val s9id: String? = null,
    @c_2("id") val id: String? = null,
    @c_2("rootTag") val rootTag: String? = null
)
