/*
 * Location ids are held as one string, which is empty when absent.
 */
package com.dalnotix.axis

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserGeoFenceIds(

    val locationIdList: String = "")
