/*
 * Narrows a full LiveToc to one chapter and builds InkdocViewData from the result. The unit,
 * exhibit and chapter maps and the exhibit-to-chapter map all come from that filtered toc.
 */
package com.dalnotix.android.axis.learning.viewmodel

import app.liveview.InkdocViewData
import app.liveview.chaptersById
import app.liveview.exhibitToChapterIds
import app.liveview.exhibitsById
import app.liveview.unitsById
import com.dalnotix.android.home.filterTocData
import com.dalnotix.live.LiveToc

/** Builds the [InkdocViewData] of a single chapter from the full table of contents. */
private class MyCoursesStepMapper(
    private val chapterId: String,
) : Function1<LiveToc, InkdocViewData> {
  override fun invoke(liveToc: LiveToc): InkdocViewData {
    val toc = liveToc.filterTocData(chapterId)
    // A missing title or thumbnail becomes an empty string, but a null bundleHistoryId throws.
    // firstExhibitId is always empty here.
    return InkdocViewData(
        bundleHistoryId = toc.bundleHistoryId!!,
        title = toc.metadata?.title.orEmpty(),
        fullSizeThumbnailUrl = toc.metadata?.fullSizeThumbnailUrl.orEmpty(),
        idToUnitMap = toc.unitsById(),
        idToExhibitMap = toc.exhibitsById(),
        idToChapterMap = toc.chaptersById(),
        firstExhibitId = "",
        exhibitToChapterMap = toc.exhibitToChapterIds())
  }
}
