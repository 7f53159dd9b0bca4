package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so callers must handle absent values.
 */
data class AnalyticsInfo (

    @c_2("publicationDate")
    val publicationDate: Long? = null,

    @c_2("bundleRevision")
    val bundleRevision: Int? = null,

    @c_2("shortName")
    val shortName: String? = null,

    @c_2("trackName")
    val trackName: String? = null,

    @c_2("projectRevision")
    val projectRevision: String? = null

)
