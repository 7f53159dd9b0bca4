package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property has a default, so a Metadata can be built with no arguments. Four nested objects
 * default to fresh empty instances rather than null, but a caller can still pass null for them.
 * Prices, revision and version stay strings. A null copiesPerDay or allowPrinting is kept separate
 * from zero or false.
 */
data class Metadata(
    @c_2("subtitle")
    val subtitle: String? = null,
    @c_2("pubdate")
    val pubdate: String? = null,
    @c_2("analyticsInfo")
    val analyticsInfo: AnalyticsInfo? = AnalyticsInfo(),
    @c_2("bookName")
    val bookName: String? = null,
    @c_2("largethumbnailpath")
    val largethumbnailpath: String? = null,
    @c_2("edition")
    val edition: String? = null,
    @c_2("primaryCategory")
    val primaryCategory: String? = null,
    @c_2("chapterPrice")
    val chapterPrice: String? = null,
    @c_2("freeChapterInfo")
    val freeChapterInfo: String? = null,
    @c_2("author")
    val author: String? = null,
    @c_2("reflowable")
    val reflowable: String? = null,
    @c_2("version")
    val version: String? = null,
    @c_2("thumbnailpath")
    val thumbnailpath: String? = null,
    @c_2("shortname")
    val shortname: String? = null,
    @c_2("bundleconfig")
    val bundleconfig: Bundleconfig? = Bundleconfig(),
    @c_2("revision")
    val revision: String? = null,
    @c_2("allowPrinting")
    val allowPrinting: Boolean? = null,
    @c_2("fullSizeThumbnailUrl")
    val fullSizeThumbnailUrl: String? = null,
    @c_2("remarks")
    val remarks: Remarks? = Remarks(),
    @c_2("s9version")
    val s9version: String? = null,
    @c_2("productid")
    val productid: String? = null,
    @c_2("publisher")
    val publisher: String? = null,
    @c_2("copiesPerDay")
    val copiesPerDay: Int? = null,
    @c_2("glossary")
    val glossary: Glossary? = Glossary(),
    @c_2("title")
    val title: String? = null,
    @c_2("allowFeedback")
    val allowFeedback: Boolean? = null,
    @c_2("storeLink")
    val storeLink: String? = null
)
