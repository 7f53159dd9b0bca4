package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * path defaults to null, so Glossary() carries no path.
 */
data class Glossary(
    @c_2("path") val path: String? = null
)
