/*
 * Holds a book's descriptive record as Gson maps it from JSON. Each property reads the key named
 * in its @SerializedName, so renaming a Kotlin property leaves the JSON key unchanged. Scalar
 * fields default to null. The four nested objects (analyticsInfo, bundleconfig, remarks, glossary)
 * instead default to newly built empty instances when the object is created through its
 * constructor.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

/**
 * Prices, dates, edition, version, revision and the reflowable flag are kept as unparsed strings.
 * Only copiesPerDay is numeric, and only allowPrinting and allowFeedback are Boolean, so callers
 * must convert the other values themselves.
 */
data class Metadata(
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("pubdate")
    val pubdate: String? = null,
    @SerializedName("analyticsInfo")
    val analyticsInfo: AnalyticsInfo? = AnalyticsInfo(),
    @SerializedName("bookName")
    val bookName: String? = null,
    @SerializedName("largethumbnailpath")
    val largethumbnailpath: String? = null,
    @SerializedName("edition")
    val edition: String? = null,
    @SerializedName("primaryCategory")
    val primaryCategory: String? = null,
    @SerializedName("chapterPrice")
    val chapterPrice: String? = null,
    @SerializedName("freeChapterInfo")
    val freeChapterInfo: String? = null,
    @SerializedName("author")
    val author: String? = null,
    @SerializedName("reflowable")
    val reflowable: String? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("thumbnailpath")
    val thumbnailpath: String? = null,
    @SerializedName("shortname")
    val shortname: String? = null,
    @SerializedName("bundleconfig")
    val bundleconfig: Bundleconfig? = Bundleconfig(),
    @SerializedName("revision")
    val revision: String? = null,
    @SerializedName("allowPrinting")
    val allowPrinting: Boolean? = null,
    @SerializedName("fullSizeThumbnailUrl")
    val fullSizeThumbnailUrl: String? = null,
    @SerializedName("remarks")
    val remarks: Remarks? = Remarks(),
    @SerializedName("s9version")
    val s9version: String? = null,
    @SerializedName("productid")
    val productid: String? = null,
    @SerializedName("publisher")
    val publisher: String? = null,
    @SerializedName("copiesPerDay")
    val copiesPerDay: Int? = null,
    @SerializedName("glossary")
    val glossary: Glossary? = Glossary(),
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("allowFeedback")
    val allowFeedback: Boolean? = null,
    @SerializedName("storeLink")
    val storeLink: String? = null
)
