package com.dalnotix.android.library

import com.dalnotix.s9object.BundlePart

internal sealed class UpdateCheckState {

    internal data class Start(val isManualCheck: Boolean) : UpdateCheckState()

    internal data class Error(val isManualCheck: Boolean) : UpdateCheckState()

    /**
     * When both fields are null, the listener counts this as a title that is not downloaded rather
     * than an updated one.
     */
    internal data class UpdateFound(val bundleHistoryId: String?, val bundlePartList: List<BundlePart>?) : UpdateCheckState()

    /**
     * Emitted when a check stops, summarising the UpdateFound events received by the same
     * listener.
     */
    internal data class OnStopUpdateCheck(val hasUpdatedTitles: Boolean,
                           val hasNonDownloadedTitlesToUpdate: Boolean,
                           val hasError: Boolean,
                           val isManualCheck: Boolean) : UpdateCheckState()
}
