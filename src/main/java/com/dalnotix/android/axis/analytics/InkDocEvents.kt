/*
 * Lists document screen and download actions; DOWNLOAD_REQUIRED_RESPONSE has the same key as its
 * namesake in LibraryEvents.
 */
package com.dalnotix.android.axis.analytics

enum class InkDocEvents(override val lookupKey: String) : LookUpKeyInterface {
    SCREEN_NAME("ScreenName"),
    DOWNLOAD_ALL("DownloadAll"),
    DOWNLOAD_CHAPTER("DownloadChapter"),
    DOWNLOAD_TOC("DownloadTOC"),
    DOWNLOAD_REQUIRED_RESPONSE("DownloadRequiredResponse");
}
