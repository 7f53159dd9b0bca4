package app.library

/** Asks the library screen to animate the collection at [position] of the collection strip. */
data class OpenCollectionEvent(val position: Int)
