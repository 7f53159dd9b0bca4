/*
 * Passes an exhibit id and an href to openExhibit on the fragment's activity, which must be a
 * TocActivity.
 */
package com.dalnotix.android

internal class OpenLinkAction(
    private val fragment: TocFragment,
) : (String, String) -> Unit {
    override fun invoke(exhibitId: String, href: String) {
        (fragment.requireActivity() as TocActivity).openExhibit(exhibitId, href)
    }
}
