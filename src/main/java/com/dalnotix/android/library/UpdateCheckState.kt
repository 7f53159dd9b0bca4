/*
 * Events sent during a content update check: its start, an error, each found update, and a closing
 * summary whose flags ContentUpdateListener gathers over the check.
 */
package com.dalnotix.android.library

import com.dalnotix.s9object.BundlePart

sealed class UpdateCheckState {

    data class Start(val isManualCheck: Boolean) : UpdateCheckState()

    data class Error(val isManualCheck: Boolean) : UpdateCheckState()

    data class UpdateFound(val bundleHistoryId: String?, val bundlePartList: List<BundlePart>?) : UpdateCheckState()

    data class OnStopUpdateCheck(val hasUpdatedTitles: Boolean,
                           val hasNonDownloadedTitlesToUpdate: Boolean,
                           val hasError: Boolean,
                           val isManualCheck: Boolean) : UpdateCheckState()
}
