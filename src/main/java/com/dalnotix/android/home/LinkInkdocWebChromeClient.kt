/*
 * Tracks a web page's full-screen custom view in Compose state. Showing stores the view and its
 * callback and reports true to the listener. Hiding reports false, clears the view and tells the
 * stored callback that the view is hidden.
 */
package com.dalnotix.android.home

import android.view.View
import android.webkit.WebChromeClient
import androidx.compose.runtime.MutableState
import com.google.accompanist.web.AccompanistWebChromeClient

internal class LinkInkdocWebChromeClient(
    private val showCustomViewListener: (Boolean) -> Unit,
    private val customViewCallbackState: MutableState<WebChromeClient.CustomViewCallback?>,
    private val showCustomViewState: MutableState<View?>
) : AccompanistWebChromeClient() {
    override fun onHideCustomView() {
        super.onHideCustomView()
        showCustomViewListener(false)
        this.showCustomViewState.value = null
        // Uses the callback saved by onShowCustomView; if none was saved, this does nothing.
        this.customViewCallbackState.value?.onCustomViewHidden()
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback) {
        super.onShowCustomView(view, callback)
        showCustomViewListener(true)
        this.showCustomViewState.value = view
        customViewCallbackState.value = callback
    }
}
