package com.dalnotix.android.home

import android.net.Uri

/**
 * Passes the last path segment of the given URL to [setSelectedExhibitId], but only when the
 * inkdoc already exists in the library. Otherwise, this will do nothing.
 */
internal class LinkInkdocExhibitSelector(
    private val inkdocExistsInLibrary: Boolean,
    private val setSelectedExhibitId: (String) -> Unit
) : (String?) -> Unit {
    /**
     * A null URL or a URL when the inkdoc is not in the library is ignored.
     */
    override fun invoke(url: String?) {
        if (inkdocExistsInLibrary) {
            url?.let {
                Uri.parse(url)?.pathSegments?.lastOrNull()?.let {
                    setSelectedExhibitId(it)
                }
            }
        }
    }
}
