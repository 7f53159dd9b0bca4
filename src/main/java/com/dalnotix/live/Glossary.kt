/*
 * Wraps a single JSON path string read through Gson, which stays null when absent.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class Glossary(
    @SerializedName("path") val path: String? = null
)
