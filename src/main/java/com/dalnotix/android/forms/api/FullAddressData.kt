package com.dalnotix.android.forms.api

import com.google.gson.annotations.SerializedName

/**
 * Only the two address lines carry SerializedName names, in snake_case.
 */
data class FullAddressData(
    @SerializedName("addr_line1")
    val addrLine1: String? = null,
    @SerializedName("addr_line2")
    val addrLine2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val postal: String? = null,
    val country: String? = null,
)
