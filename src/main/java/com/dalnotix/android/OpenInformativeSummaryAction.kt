/*
 * Action that opens the informative summary for the held fragment through TocFragment.
 */
package com.dalnotix.android

internal class OpenInformativeSummaryAction(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        TocFragment.openInformativeSummaryOf(fragment)
    }
}
