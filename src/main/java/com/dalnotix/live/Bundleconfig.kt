/*
 * Holds one nullable path value that Gson reads from JSON.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

data class Bundleconfig (

    @SerializedName("path")
    val path: String? = null

)
