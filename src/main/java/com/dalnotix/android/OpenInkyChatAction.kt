/*
 * Action that opens the Inky chat for the held fragment through TocFragment.
 */
package com.dalnotix.android

internal class OpenInkyChatAction(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        TocFragment.openInkyChatOf(fragment)
    }
}
