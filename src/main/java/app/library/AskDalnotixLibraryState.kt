/*
 * Snapshot pairing the visible bundle history ids with the current feature flags.
 */
package app.library

import com.dalnotix.android.ask.AskDalnotixData

data class AskDalnotixLibraryState(
    val bundleHistoryIds: List<String>,
    val askDalnotixData: AskDalnotixData,
)
