/*
 * Holds a phone number whole and in parts, with every part optional.
 */
package com.dalnotix.android.forms.api

data class PhoneNumberData(
    val full: String? = null,
    val area: String? = null,
    val phone: String? = null,
    val country: String? = null
)
