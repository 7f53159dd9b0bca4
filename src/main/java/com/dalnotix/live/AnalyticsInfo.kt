/*
 * Holds analytics fields that Gson maps from the JSON keys named in @SerializedName; each field is
 * nullable with a null default.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class AnalyticsInfo (

    @SerializedName("publicationDate")
    val publicationDate: Long? = null,

    @SerializedName("bundleRevision")
    val bundleRevision: Int? = null,

    @SerializedName("shortName")
    val shortName: String? = null,

    @SerializedName("trackName")
    val trackName: String? = null,

    @SerializedName("projectRevision")
    val projectRevision: String? = null

)
