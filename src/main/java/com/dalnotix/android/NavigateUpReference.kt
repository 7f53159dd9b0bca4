/*
 * Callback whose every invoke calls navigateUp on the held fragment.
 */
package com.dalnotix.android

internal class NavigateUpReference(
    private val fragment: TocFragment
) : () -> Unit {
    override fun invoke() {
        fragment.navigateUp()
    }
}
