/*
 * Gson maps one unit's JSON object onto these fields. Every field has a default, so keys missing
 * from the JSON leave null values or an empty chapter list.
 */
package com.dalnotix.live

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class Units(
    @SerializedName("designation") val designation: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("chapters") val chapters: ArrayList<Chapters> = arrayListOf(),
    @SerializedName("enumeration") val enumeration: String? = null,
    @SerializedName("s9id") val s9id: String? = null,
    @SerializedName("id") val id: String? = null
)
