package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields default to null, so callers must handle each one being absent.
 */
data class ExhibitInfo(
    @c_2("title") val title: String? = null,
    @c_2("designation") val designation: String? = null,
    @c_2("enumeration") val enumeration: String? = null
)
