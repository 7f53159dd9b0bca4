package com.dalnotix.android.forms.api

import zc.c_2

/**
 * Only the two address lines carry c_2 names, in snake_case.
 */
data class FullAddressData(
    @c_2("addr_line1")
    val addrLine1: String? = null,
    @c_2("addr_line2")
    val addrLine2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val postal: String? = null,
    val country: String? = null,
)
