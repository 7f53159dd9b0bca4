package com.dalnotix.android

/**
 * Toolbar notebook callback; each invoke calls openNotes on the held fragment.
 */
internal class NotebookClickReference(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openNotes()
    }
}
