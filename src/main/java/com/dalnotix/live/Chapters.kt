package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * Outline defaults to a new Outline and exhibits to an empty list, not null. Default arguments are
 * evaluated per instance, so no list is shared.
 */
data class Chapters (

    @c_2("outline")
    val outline: Outline? = Outline(),

    @c_2("designation")
    val designation: String? = null,

    @c_2("title")
    val title: String? = null,

    @c_2("inCommon")
    val inCommon: Boolean? = null,

    @c_2("isPurchased")
    val isPurchased: Boolean? = null,

    @c_2("enumeration")
    val enumeration: String? = null,

    @c_2("largethumbnailpath")
    val largethumbnailpath: String? = null,

    @c_2("thumbnailpath")
    val thumbnailpath: String? = null,

    @c_2("exhibits")
    val exhibits: ArrayList<Exhibits> = arrayListOf(),

    @c_2("path")
    val path: String? = null,

    @c_2("s9id")
    val s9id: String? = null,

    @c_2("metadescription")
    val metadescription: String? = null,

    @c_2("id")
    val id: String? = null,

    @c_2("storeLink")
    val storeLink: String? = null

)
