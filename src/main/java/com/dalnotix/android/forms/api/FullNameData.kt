/*
 * Holds optional first and last name strings, both defaulting to null.
 */
package com.dalnotix.android.forms.api

data class FullNameData(
    val first: String? = null,
    val last: String? = null
)
