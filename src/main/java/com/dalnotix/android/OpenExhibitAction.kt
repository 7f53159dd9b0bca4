/*
 * Forwards an exhibit id to openExhibit on the fragment's activity, which must be a TocActivity.
 */
package com.dalnotix.android

internal class OpenExhibitAction(
    private val fragment: TocFragment,
) : (String) -> Unit {
    override fun invoke(exhibitId: String) {
        (fragment.requireActivity() as TocActivity).openExhibit(exhibitId)
    }
}
