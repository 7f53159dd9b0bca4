/*
 * Carries a slug and bundle history ID, plus optional exhibit, note and search values.
 */
package com.dalnotix.android

data class LiveWebViewSettings(
    val slug: String,
    val bundleHistoryId: String,
    val selectedExhibit: String?,
    val noteId: String?,
    val searchString: String?,
)
