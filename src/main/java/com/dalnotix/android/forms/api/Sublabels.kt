/*
 * Holds optional text for each part of a compound form field, such as date, time, name, address
 * and phone parts, with Gson naming for JSON.
 */
package com.dalnotix.android.forms.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a missing key leaves that part null; only
 * addrLine1 and addrLine2 map to different JSON keys.
 */
data class Sublabels(
    val day: String? = null,
    val month: String? = null,
    val year: String? = null,
    val last: String? = null,
    val hour: String? = null,
    val minutes: String? = null,
    val litemode: String? = null,
    val prefix: String? = null,
    val first: String? = null,
    val middle: String? = null,
    val suffix: String? = null,
    @SerializedName("addr_line1") val addrLine1: String? = null,
    @SerializedName("addr_line2") val addrLine2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val postal: String? = null,
    val country: String? = null,
    val area: String? = null,
    val phone: String? = null,
    val full: String? = null,
    val masked: String? = null
)
