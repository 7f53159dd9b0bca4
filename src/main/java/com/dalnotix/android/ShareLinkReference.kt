/*
 * Callback that hands a URL, possibly null, to the fragment's shareInkdoc.
 */
package com.dalnotix.android

internal class ShareLinkReference(
    private val fragment: TocFragment
) : (String?) -> Unit {
    override fun invoke(url: String?) {
        fragment.shareInkdoc(url)
    }
}
