/*
 * Per-user geofence data: a nullable fenced image name plus its locations.
 */
package com.dalnotix.axis

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeofenceOrgUserData(
    val fencedImageName: String? = null,
    val locations: List<GeoFence> = emptyList()
)
