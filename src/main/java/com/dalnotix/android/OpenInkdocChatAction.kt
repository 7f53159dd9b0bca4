/*
 * Action that opens the inkdoc chat for the held fragment through TocFragment.
 */
package com.dalnotix.android

internal class OpenInkdocChatAction(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        TocFragment.openInkdocChatOf(fragment)
    }
}
