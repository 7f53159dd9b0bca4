package com.dalnotix.android

/**
 * Toolbar search callback; each invoke calls onSearchClick on the held fragment.
 */
internal class SearchClickReference(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        fragment.onSearchClick()
    }
}
