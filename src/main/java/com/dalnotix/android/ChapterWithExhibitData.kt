/*
 * Holds one table-of-contents chapter: optional title, image, designation and enumeration, its
 * exhibit list and the raw chapter record.
 */
package com.dalnotix.android

import android.graphics.Bitmap
import toc.ChapterData

data class ChapterWithExhibitData(
    val title: String?,
    val chapterId: String,
    val chapterBitmap: Bitmap?,
    val exhibits: List<TocExhibitWithSectionData>,
    val designation: String?,
    val enumeration: String?,
    val chapter: ChapterData.ChapterInfo3,
)
