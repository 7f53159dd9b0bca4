/*
 * Holds a single outline location, read from the JSON key "path" and null when absent.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class Outline(
    @SerializedName("path")
    val path: String? = null
)
