/*
 * Holds one note record read by Gson, with each property bound to the JSON key in its
 * SerializedName annotation. Every property is nullable, so callers must check values before use.
 */
package com.dalnotix.live

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and a key missing from
 * the JSON keeps its default. chapterInfo and exhibitInfo then hold empty instances, not null,
 * though an explicit JSON null still overwrites them.
 */
data class LiveViewNotesResultItem(
    @SerializedName("producerId")
    val producerId: String? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("rootNotationId")
    val rootNotationId: String? = null,
    @SerializedName("endNodeId")
    val endNodeId: String? = null,
    @SerializedName("startIndex")
    val startIndex: Int? = null,
    @SerializedName("displayDate")
    val displayDate: Double? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("contents")
    val contents: String? = null,
    @SerializedName("exhibitId")
    val exhibitId: String? = null,
    @SerializedName("s9id")
    val s9id: String? = null,
    @SerializedName("active")
    val active: Boolean? = null,
    @SerializedName("chapterInfo")
    val chapterInfo: ChapterInfo? = ChapterInfo(),
    @SerializedName("bundleHistoryId")
    val bundleHistoryId: String? = null,
    @SerializedName("endIndex")
    val endIndex: Int? = null,
    @SerializedName("exhibitInfo")
    val exhibitInfo: ExhibitInfo? = ExhibitInfo(),
    @SerializedName("modified")
    val modified: Double? = null,
    @SerializedName("clientId")
    val clientId: String? = null,
    @SerializedName("parentNotationId")
    val parentNotationId: String? = null,
    @SerializedName("startNodeId")
    val startNodeId: String? = null
)
