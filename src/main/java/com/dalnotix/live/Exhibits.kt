/*
 * Maps one JSON exhibit entry through Gson and keeps every value, spineheight and ids included, as
 * a nullable string.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

/**
 * A missing key leaves its property null, and numeric values stay as text for callers to parse.
 */
data class Exhibits(
    @SerializedName("spineheight") val spineheight: String? = null,
    @SerializedName("designation") val designation: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("enumeration") val enumeration: String? = null,
    @SerializedName("s9id") val s9id: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("rootTag") val rootTag: String? = null
)
