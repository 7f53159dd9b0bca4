package com.dalnotix.android.home.firestoreDatabase

/**
 * An inkdoc shown on the home screen.
 *
 * @param bundleHistoryId Identifier of the inkdoc's bundle history.
 * @param thumbnailId The id of the associated thumbnail.
 * @param shortName The short name of the inkdoc file.
 * @param downloaded Specifies if the inkdoc is downloaded.
 */
data class HomeInkdoc(
    val bundleHistoryId: String = "",
    val title: String = "",
    val thumbnailId: String = "",
    val shortName: String = "",
    val downloaded: Boolean = false,
    val isFavorite: Boolean = false,
)
