/*
 * Toggle index callback that forwards each selected index to TocFragment.updateToggleSelectionOf,
 * reading the flag at call time and passing the reorder toggle as the MutableState itself rather
 * than its current value.
 */
package com.dalnotix.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class TocIndexSelectedAction(
    private val fragment: TocFragment,
    private val toggleState: MutableState<Boolean>,
    private val flagState: State<Boolean>
) : (Int) -> Unit {
    override fun invoke(selectedIndex: Int) {
        TocFragment.updateToggleSelectionOf(
            fragment = fragment,
            selectedToggleIndex = selectedIndex,
            isOfflineDownloadEnabled = flagState.value,
            isReorderEnabled = toggleState
        )
    }
}
