/*
 * Pairs one calendar day's date with the highlights listed under it.
 */
package app.liveview

import java.time.LocalDate

data class NotebookDayData(
    val displayDate: LocalDate,
    val highlights: List<NotebookDayHighlightData>
)
