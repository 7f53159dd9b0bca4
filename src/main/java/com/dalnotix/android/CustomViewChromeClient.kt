/*
 * Bridges WebView full-screen custom views into Compose state. Showing stores the view and its
 * callback in the two shared MutableStates, and hiding clears the view, then tells the stored
 * callback the view is gone. LiveViewContent reads the view state to overlay it.
 */
package com.dalnotix.android

import android.view.View
import android.webkit.WebChromeClient
import androidx.compose.runtime.MutableState
import com.google.accompanist.web.AccompanistWebChromeClient

internal class CustomViewChromeClient(
    private val callbackState: MutableState<WebChromeClient.CustomViewCallback?>,
    private val viewState: MutableState<View?>,
) : AccompanistWebChromeClient() {
    override fun onHideCustomView() {
        super.onHideCustomView()
        viewState.value = null
        callbackState.value?.onCustomViewHidden()
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        viewState.value = view
        callbackState.value = callback
    }
}
