package app.library

import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.s9object.Bundle

/**
 * Every field has a default, so CellCache() is a cell with no bundle, nothing downloaded and no
 * playback.
 */
data class CellCache(
    val title: String? = null,
    val bundle: Bundle? = null,
    val hasPartsDownloaded: Boolean = false,
    val hasContentUpdate: Boolean = false,
    val isFavorite: Boolean = false,
    val askDalnotixData: AskDalnotixData = AskDalnotixData(),
    val pollyEnabled: Boolean = false,
    val pollyPlaying: Boolean = false
)
