/*
 * Action that opens the FAQ for the held fragment through TocFragment.
 */
package com.dalnotix.android

internal class OpenFaqAction(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        TocFragment.openFaqOf(fragment)
    }
}
