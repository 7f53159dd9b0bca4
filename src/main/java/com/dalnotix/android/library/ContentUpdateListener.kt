/*
 * Turns content update callbacks into UpdateCheckState events for a flow's producer scope, keeping
 * flags across one check. onStart records whether the check is manual, and later found updates and
 * errors set flags that onStopContentUpdateCheck reports in one summary event.
 */
package com.dalnotix.android.library

import com.dalnotix.s9object.BundlePart

import kotlinx.coroutines.channels.ProducerScope

internal class ContentUpdateListener(private val scope: ProducerScope<UpdateCheckState>)
    : LibraryManager.ContentUpdateListener {

    private var manualCheck: Boolean = false
    private var hasError: Boolean = false
    private var hasUpdatedTitles: Boolean = false
    private var hasNonDownloadedTitles: Boolean = false

    override fun onContentUpdateFound(bundleHistoryId: String?,
                                      bundlePartList: List<BundlePart>?) {
        // Both arguments null marks titles not yet downloaded; any other combination counts as an
        // updated title.
        if (bundlePartList == null && bundleHistoryId == null) {
            hasNonDownloadedTitles = true
        } else {
            hasUpdatedTitles = true
        }

        // trySend never suspends the caller; the event is dropped if the channel is closed or its
        // buffer is full.
        scope.trySend(UpdateCheckState.UpdateFound(bundleHistoryId, bundlePartList))
    }

    override fun onError(t: Throwable) {
        hasError = true
        try {
            scope.trySend(UpdateCheckState.Error(manualCheck))
        } catch (e: Exception) {
            // Do nothing
        }
    }

    override fun onStart(manualCheck: Boolean) {
        this.manualCheck = manualCheck
        // hasUpdatedTitles and hasError are cleared for a new check.
        this.hasUpdatedTitles = false
        this.hasError = false
        scope.trySend(UpdateCheckState.Start(manualCheck))
    }

    override fun onStopContentUpdateCheck(): Boolean {
        scope.trySend(UpdateCheckState.OnStopUpdateCheck(hasUpdatedTitles,
                hasNonDownloadedTitles,
                hasError,
                manualCheck))

        return false
    }
}
