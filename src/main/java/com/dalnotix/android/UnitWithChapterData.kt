package com.dalnotix.android

/**
 * Every header field may be null, so readers must check them.
 */
data class UnitWithChapterData(
    val title: String?,
    val designation: String?,
    val enumeration: String?,
    val chapters: List<ChapterWithExhibitData>,
)
