/*
 * Optional site, brand and hashed default password, converted from JSON by a Moshi-generated
 * adapter.
 */
package com.dalnotix.axis

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Axis(@JvmField val site: Site? = null,
                @JvmField val brand: Brand? = null,
                @JvmField val hashedDefaultPassword: String? = null)
