package com.dalnotix.android.axis

import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import com.dalnotix.android.ChapterWithExhibitData
import com.dalnotix.android.ContentSource
import com.dalnotix.android.ReaderViewMode
import com.dalnotix.android.Section
import com.dalnotix.android.TocExhibitWithSectionData
import com.dalnotix.android.UpdateAction
import com.dalnotix.android.content.ContentBundle
import com.dalnotix.android.library.DownloadState
import com.dalnotix.android.s9ml.Outline
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.android.utils.ResultCallback
import graph.ArrayWriter
import graph.GraphNode
import toc.ChapterData

/** A unit of a downloaded title's table of contents; [sequence] is the unit id its chapters carry. */
class UnitData(
    val title: String?,
    val designation: String?,
    val enumeration: String?,
    val sequence: String?,
    val chapters: ArrayWriter?,
)

/** The units of the spine, in book order. */
fun getUnitsData(units: ArrayWriter?, bookData: ChapterData?): List<UnitData> {
    if (units == null || bookData == null) return emptyList()
    return (0 until units.size()).map {
        val unit = bookData.UnitInfo(units.getElement(it, GraphNode::class.java) as GraphNode)
        UnitData(unit.title, unit.prefix, unit.number, unit.id, unit.getChapters())
    }
}

/**
 * Reads the chapters of one unit with their exhibits and titled sections (from each chapter's
 * outline) and their cover bitmaps, and hands them to [callback] in book order once every cover
 * has loaded or failed.
 */
fun getChaptersData(
    chapters: ArrayWriter?,
    bookData: ChapterData?,
    unitId: String?,
    bitmapFetcher: BitmapLoader,
    contentBundle: ContentBundle,
    displayMetrics: DisplayMetrics,
    callback: ResultCallback<List<ChapterWithExhibitData>>,
) {
    val infos = if (chapters == null || bookData == null) emptyList() else (0 until chapters.size()).map {
        bookData.ChapterInfo3(chapters.getElement(it, GraphNode::class.java) as GraphNode, unitId)
    }
    val bitmaps = arrayOfNulls<Bitmap>(infos.size)
    var pending = infos.size
    val deliver = {
        callback.onSuccess(infos.mapIndexed { index, chapter ->
            ChapterWithExhibitData(
                chapter.title, chapter.id, bitmaps[index], chapterExhibits(chapter, contentBundle),
                chapter.label, chapter.number, chapter
            )
        })
    }
    if (infos.isEmpty()) {
        deliver()
        return
    }
    val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, COVER_SIZE_DP, displayMetrics).toInt()
    infos.forEachIndexed { index, chapter ->
        val done = { bitmap: Bitmap? ->
            bitmaps[index] = bitmap
            if (--pending == 0) deliver()
        }
        val path = chapter.thumbnailPath
        if (path.isNullOrEmpty()) {
            done(null)
        } else {
            bitmapFetcher.loadRoundedContent(path, size, size, contentBundle, displayMetrics,
                object : BitmapLoader.BitmapCallback {
                    override fun onBitmap(bitmap: Bitmap) = done(bitmap)
                    override fun onFailure() = done(null)
                })
        }
    }
}

private fun chapterExhibits(chapter: ChapterData.ChapterInfo3, contentBundle: ContentBundle): List<TocExhibitWithSectionData> {
    val outline = try {
        contentBundle.loadOutline(chapter.outlinePath)
    } catch (e: Exception) {
        Log.w("ReaderTocData", "No outline for chapter ${chapter.id}", e)
        return emptyList()
    }
    return outline.exhibits.orEmpty().map { exhibit ->
        TocExhibitWithSectionData(
            exhibit.title,
            exhibit.exhibitId,
            chapter.id,
            null,
            exhibit.sections.orEmpty().filter { !it.title.isNullOrEmpty() }
                .map { Section(it.href, it.title, exhibit.exhibitId) },
            Outline.EXHIBIT_TYPE,
        )
    }
}

private const val COVER_SIZE_DP = 96f

/**
 * The download button of a title with a content update: apply it once every part is downloaded,
 * wait while the update is queued, else offer the update.
 */
fun getButtonState(download: DownloadState, isFullyCompletedDownload: Boolean): UpdateAction = when {
    isFullyCompletedDownload -> UpdateAction.APPLY_UPDATE
    download.isQueued -> UpdateAction.OTHER
    else -> UpdateAction.UPDATE
}

/** The reader mode that the live/offline toggle selects. */
fun ContentSource.getViewType(): ReaderViewMode = when (this) {
    ContentSource.WEB -> ReaderViewMode.LIVE_VIEW
    ContentSource.OFFLINE -> ReaderViewMode.READER_VIEW_WITH_OPTIONS
}
