/*
 * Action that opens the descriptive summary for the held fragment through TocFragment.
 */
package com.dalnotix.android

internal class OpenDescriptiveSummaryAction(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        TocFragment.openDescriptiveSummaryOf(fragment)
    }
}
