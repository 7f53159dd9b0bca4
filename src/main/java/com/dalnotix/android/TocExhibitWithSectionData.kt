package com.dalnotix.android

/**
 * As a data class, equality compares all six fields.
 */
data class TocExhibitWithSectionData(
    val title: String?,
    val exhibitId: String,
    val chapterId: String,
    val sectionId: String?,
    val sections: List<Section>,
    val type: Int,
)
