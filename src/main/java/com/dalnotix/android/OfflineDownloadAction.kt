/*
 * Starts the inkdoc download, then selects the offline source in the view model for the fragment's
 * bundle history id.
 */
package com.dalnotix.android

internal class OfflineDownloadAction(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        // The download is requested before the id lookup, so it still runs even if that lookup
        // then throws.
        TocFragment.downloadInkdocOf(fragment, UpdateAction.DOWNLOAD)
        val viewModel = TocFragment.getInkdocTocViewModelOf(fragment)
        // bundleHistoryId is a lateinit property of the fragment
        val bundleHistoryId = TocFragment.getBundleHistoryIdOf(fragment)
            ?: throw UninitializedPropertyAccessException("lateinit property bundleHistoryId has not been initialized")
        viewModel.updateToggleSelection(
            ContentSource.OFFLINE,
            bundleHistoryId
        )
    }
}
