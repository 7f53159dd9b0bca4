/*
 * Models a chapter record that Gson maps from JSON, with its outline, flags, thumbnail paths,
 * store link and list of Exhibits; field names match their JSON keys exactly, including lower-case
 * ones such as largethumbnailpath.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

/**
 * Outline and exhibits default to a new Outline() and an empty list rather than null, though
 * outline's type still allows null.
 */
data class Chapters (

    @SerializedName("outline")
    val outline: Outline? = Outline(),

    @SerializedName("designation")
    val designation: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("inCommon")
    val inCommon: Boolean? = null,

    @SerializedName("isPurchased")
    val isPurchased: Boolean? = null,

    @SerializedName("enumeration")
    val enumeration: String? = null,

    @SerializedName("largethumbnailpath")
    val largethumbnailpath: String? = null,

    @SerializedName("thumbnailpath")
    val thumbnailpath: String? = null,

    @SerializedName("exhibits")
    val exhibits: ArrayList<Exhibits> = arrayListOf(),

    @SerializedName("path")
    val path: String? = null,

    @SerializedName("s9id")
    val s9id: String? = null,

    @SerializedName("metadescription")
    val metadescription: String? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("storeLink")
    val storeLink: String? = null

)
