package com.dalnotix.android

/**
 * Toolbar navigation callback; each invoke calls clearSelection on the held fragment.
 */
internal class NavigationClickReference(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        fragment.clearSelection()
    }
}
