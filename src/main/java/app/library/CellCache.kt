package app.library

import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.s9object.Bundle

/**
 * Every field has a default, so CellCache() is a cell with no bundle, nothing downloaded and no
 * playback. The fields are plain Java fields for the Java views that read them.
 */
data class CellCache(
    @JvmField val title: String? = null,
    @JvmField val bundle: Bundle? = null,
    @JvmField val hasPartsDownloaded: Boolean = false,
    @JvmField val hasContentUpdate: Boolean = false,
    @JvmField val isFavorite: Boolean = false,
    @JvmField val askDalnotixData: AskDalnotixData = AskDalnotixData(),
    @JvmField val pollyEnabled: Boolean = false,
    @JvmField val pollyPlaying: Boolean = false
)
