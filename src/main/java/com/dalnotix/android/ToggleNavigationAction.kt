/*
 * Clears the fragment's selection if an exhibit is selected and the flag is true; otherwise it
 * navigates up.
 */
package com.dalnotix.android

import androidx.compose.runtime.State

internal class ToggleNavigationAction(
    private val exhibitState: State<LiveWebViewSettings?>,
    private val flagState: State<Boolean>,
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        // A null exhibit state or a false flag both lead to navigateUp.
        val shouldReset = exhibitState.value?.selectedExhibit != null && flagState.value
        if (shouldReset) {
            fragment.clearSelection()
        } else {
            fragment.navigateUp()
        }
    }
}
