package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * Has the same shape as Outline, but data-class equality never matches across the two types.
 */
data class Remarks(
    @c_2("path")
    val path: String? = null
)
