/*
 * Holds an exhibit's title, designation and enumeration, filled from JSON by Gson.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class ExhibitInfo(
    @SerializedName("title") val title: String? = null,
    @SerializedName("designation") val designation: String? = null,
    @SerializedName("enumeration") val enumeration: String? = null
)
