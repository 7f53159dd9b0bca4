package com.dalnotix.android

/**
 * Every header field may be null, and the chapters list may contain null entries, so readers must
 * check both.
 */
internal data class UnitWithChapterData(
    val title: String?,
    val designation: String?,
    val enumeration: String?,
    val chapters: List<TableOfContentsEntry.Chapter?>,
)
