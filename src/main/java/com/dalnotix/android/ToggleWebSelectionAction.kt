/*
 * Calls updateToggleSelection on the fragment's TOC view model with the WEB source and the
 * fragment's bundleHistoryId.
 */
package com.dalnotix.android

internal class ToggleWebSelectionAction(
    private val fragment: TocFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.inkdocTocViewModel.updateToggleSelection(
            ContentSource.WEB,
            fragment.bundleHistoryId,
        )
    }
}
