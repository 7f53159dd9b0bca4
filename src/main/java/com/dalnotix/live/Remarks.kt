/*
 * Holds the remarks location from JSON key "path", embedded in Metadata.remarks.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class Remarks(
    @SerializedName("path")
    val path: String? = null
)
