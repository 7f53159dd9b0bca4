package app.library

/** Which filter the library list is under, which the footer message tells; hidden when none. */
enum class LibraryFilter {
    FOOTER_HIDDEN,
    DOWNLOADED_ONLY,
    LANGUAGE,
    FAVORITE,
    LANGUAGE_AND_DOWNLOADED_ONLY
}
