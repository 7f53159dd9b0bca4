/*
 * Organization geofence settings: a fenced image name, an enabled flag, and the fenced locations,
 * all defaulted.
 */
package com.dalnotix.axis

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeofenceOrgData(
    val fencedImageName: String = "",
    @JvmField val isEnabled: Boolean = false,
    val locations: List<GeoFence> = emptyList()
)
