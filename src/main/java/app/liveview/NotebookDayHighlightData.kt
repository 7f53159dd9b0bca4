/*
 * Holds one highlighted passage and the note and exhibit it belongs to.
 */
package app.liveview

data class NotebookDayHighlightData(
    val noteId: String,
    val exhibitId: String,
    val chapterTitle: String,
    val exhibitTitle: String,
    val content: String?,
    val highlightedText: String
)
