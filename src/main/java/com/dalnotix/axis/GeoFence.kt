/*
 * One geofence with an id, address, center coordinates and radius; each property falls back to its
 * default when absent.
 */
package com.dalnotix.axis

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeoFence(
    val id: Int = 0,
    val address: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val radius: Float = 1.0f
    )
