package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * The only field defaults to null, so Outline() has no path.
 */
data class Outline(
    @c_2("path")
    val path: String? = null
)
