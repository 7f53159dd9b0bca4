package app.liveview

/**
 * exhibitToChapterMap values are nullable, so an exhibit may map to no chapter.
 */
data class InkdocViewData(
    val bundleHistoryId: String,
    val title: String,
    val fullSizeThumbnailUrl: String,
    val allUnits: MutableMap<String, Unit>,
    val allExhibits: MutableMap<String, Exhibit>,
    val allChapters: MutableMap<String, Chapter>,
    val slug: String,
    val exhibitToChapterMap: MutableMap<String, String?>
)
