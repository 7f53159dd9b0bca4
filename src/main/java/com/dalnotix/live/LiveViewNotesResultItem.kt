package com.dalnotix.live

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and defaults to null, except chapterInfo and exhibitInfo. Those two
 * default to new empty objects, so a caller that omits them gets an object rather than null.
 * Either can still be passed null explicitly.
 */
data class LiveViewNotesResultItem(
    @c_2("producerId")
    val producerId: String? = null,
    @c_2("text")
    val text: String? = null,
    @c_2("rootNotationId")
    val rootNotationId: String? = null,
    @c_2("endNodeId")
    val endNodeId: String? = null,
    @c_2("startIndex")
    val startIndex: Int? = null,
    @c_2("displayDate")
    val displayDate: Double? = null,
    @c_2("id")
    val id: String? = null,
    @c_2("contents")
    val contents: String? = null,
    @c_2("exhibitId")
    val exhibitId: String? = null,
    @c_2("s9id")
    val s9id: String? = null,
    @c_2("active")
    val active: Boolean? = null,
    @c_2("chapterInfo")
    val chapterInfo: ChapterInfo? = ChapterInfo(),
    @c_2("bundleHistoryId")
    val bundleHistoryId: String? = null,
    @c_2("endIndex")
    val endIndex: Int? = null,
    @c_2("exhibitInfo")
    val exhibitInfo: ExhibitInfo? = ExhibitInfo(),
    @c_2("modified")
    val modified: Double? = null,
    @c_2("clientId")
    val clientId: String? = null,
    @c_2("parentNotationId")
    val parentNotationId: String? = null,
    @c_2("startNodeId")
    val startNodeId: String? = null
)
