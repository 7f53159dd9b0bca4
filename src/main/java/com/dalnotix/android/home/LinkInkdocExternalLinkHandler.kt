/*
 * Wraps a String callback and passes each URL to it unchanged.
 */
package com.dalnotix.android.home

internal class LinkInkdocExternalLinkHandler(private val viewExternalLink: (String) -> Unit) :
    (String) -> Unit {
    override fun invoke(url: String) {
        viewExternalLink(url)
    }
}
