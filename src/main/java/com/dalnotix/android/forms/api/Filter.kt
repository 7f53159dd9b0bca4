/*
 * Wraps a status list that Gson reads and writes under the key "status:ne".
 */
package com.dalnotix.android.forms.api

import com.google.gson.annotations.SerializedName

data class Filter (
    @SerializedName("status:ne")
    val status: List<String>
)
