/*
 * Wraps a required list of permission names for Moshi JSON conversion.
 */
package com.dalnotix.axis

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PermissionsToCheck(val permissions: List<String>)
