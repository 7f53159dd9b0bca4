/*
 * Holds one inkdoc's display data: title, thumbnail URL and slug, plus lookup maps of units,
 * exhibits and chapters, and a possibly-null chapter entry per exhibit key.
 */
package app.liveview

import com.dalnotix.live.Chapters
import com.dalnotix.live.Exhibits
import com.dalnotix.live.Units

data class InkdocViewData(
    val bundleHistoryId: String,
    val title: String,
    val fullSizeThumbnailUrl: String,
    val allUnits: Map<String, Units>,
    val allExhibits: Map<String, Exhibits>,
    val allChapters: Map<String, Chapters>,
    val slug: String,
    val exhibitToChapterMap: Map<String, String?>
)
