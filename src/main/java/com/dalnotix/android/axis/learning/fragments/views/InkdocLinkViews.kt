/*
 * Shows a linked inkdoc as either a table-of-contents list or a live web view. It decides which
 * one from shouldDisplayToc and the useLinkProvided flag. In the list branch, exhibit clicks go
 * out through setSelectedExhibitId. In the live-view branch, the opened exhibit and the URL come
 * from getOpenedExhibit and getDisplayUrl, and the callbacks for cookies, exhibit URLs, external
 * links, scrolling and custom views are passed through.
 */
package com.dalnotix.android.axis.learning.fragments.views

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import app.liveview.InkdocViewData

import com.dalnotix.android.home.LinkInkdocLiveViewContent
import com.dalnotix.android.home.LinkInkdocTocListContent
import com.dalnotix.android.home.getDisplayUrl
import com.dalnotix.android.home.getOpenedExhibit
import com.dalnotix.android.home.shouldDisplayToc
import com.dalnotix.api.InkdocLinkUrlData

import kotlin.reflect.KFunction1

@Composable
fun DisplayLinkInkdoc(
    useLinkProvided: Boolean = false,
    isPhone: Boolean,
    data: InkdocLinkUrlData?,
    inkdocData: InkdocViewData?,
    inkdocUrl: String,
    getCookieForUrl: (String) -> String?,
    scrollState: ScrollState,
    deviceConnected: Boolean,
    modifier: Modifier,
    setSelectedExhibitId: (String) -> Unit,
    selectedExhibitId: String?,
    getExhibitUrl: KFunction1<String, String>,
    viewExternalLink: (String) -> Unit,
    inkdocExists: Boolean,
    onWebViewScrolled: (Int) -> Unit = {},
    onShowCustomView: (Boolean) -> Unit,
) {
    val shouldDisplayToc = shouldDisplayToc(inkdocExists, selectedExhibitId, data?.exhibitId, inkdocData?.allExhibits)

    // When useLinkProvided is true the live view is always used, even if the table of contents
    // would otherwise be shown.
    if (!useLinkProvided && shouldDisplayToc) {
        // The list always gets a null selectedExhibitId, and a missing link chapterId is replaced
        // by an empty string.
        LinkInkdocTocListContent(
            isPhone = isPhone,
            inkdocViewData = inkdocData,
            selectedExhibitId = null,
            chapterId = data?.chapterId ?: "",
            state = scrollState,
            deviceConnected = deviceConnected,
            modifier = modifier,
            onExhibitClick = setSelectedExhibitId,
        )
    } else {
        // A user-selected exhibit takes precedence over the exhibit named in the link data. If
        // both are null, null is passed.
        val openedExhibit = getOpenedExhibit(inkdocExists, selectedExhibitId ?: data?.exhibitId)
        val displayUrl = getDisplayUrl(inkdocExists, inkdocUrl, useLinkProvided)

        // inkdocExists is passed positionally as the first argument, and the remaining arguments
        // are named.
        LinkInkdocLiveViewContent(
            inkdocExists,
            modifier = modifier,
            openedExhibit = openedExhibit,
            getCookieForUrl = getCookieForUrl,
            getExhibitUrl = getExhibitUrl,
            displayUrl = displayUrl,
            setSelectedExhibitId = setSelectedExhibitId,
            viewExternalLink = viewExternalLink,
            onWebViewScrolled = onWebViewScrolled,
            onShowCustomView = onShowCustomView,
        )
    }
}
