package com.dalnotix.android

/**
 * Toolbar search callback; each invoke calls openGlossary on the held fragment.
 */
internal class SearchClickReference(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openGlossary()
    }
}
