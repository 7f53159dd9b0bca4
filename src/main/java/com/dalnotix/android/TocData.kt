/*
 * Table-of-contents root: title, thumbnail id, revision number and its units.
 */
package com.dalnotix.android

data class TocData(
    val title: String,
    val thumbnailId: String,
    val revision: Int,
    val units: List<UnitWithChapterData>,
)
