package com.dalnotix.android.axis.learning.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.learning.repository.InkdocTocRepository

/**
 * Presents Live ink docs
 *
 * Returns the live web view url for the given display url
 * Can get cookie string for the given url
 */
class InkdocLinkViewModel(
    private val repository: InkdocTocRepository
) : ViewModel() {

    /**
     * Retrieves a web cookie string for the given url.
     * @param url the url the cookie belongs to
     * @return the cookie string
     */
    fun cookieForUrl(url: String): String = repository.cookieForUrl(url)

    /**
     * Converts a display URL into a live view url by appending
     * the live view query parameters.
     *
     * @returns the live link
     */
    fun getLiveUrl(displayUrl: String): String =
        Uri.parse(displayUrl)
            .buildUpon()
            .appendQueryParameter(LiveViewParameter.PAGE_PEEK_ENABLED.parameterName, "false")
            .appendQueryParameter(LiveViewParameter.NAVIGATION_ENABLED.parameterName, "false")
            .appendQueryParameter(LiveViewParameter.BACK_TO_LIBRARY_DISABLED.parameterName, "true")
            .appendQueryParameter(LiveViewParameter.GLOSSARY_ENABLED.parameterName, "false")
            .appendQueryParameter(LiveViewParameter.LIBRARY_SEARCH_HIGHLIGHT.parameterName, "false")
            .build().toString()
}
