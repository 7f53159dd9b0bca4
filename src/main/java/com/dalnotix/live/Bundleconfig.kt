package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * The path defaults to null and may be absent.
 */
data class Bundleconfig (

    @c_2("path")
    val path: String? = null

)
