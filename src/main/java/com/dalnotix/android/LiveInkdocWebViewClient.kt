/*
 * WebViewClient that routes navigation and error events to four caller-supplied callbacks. Visited
 * URLs missing the three LiveViewParameter names are reloaded with them appended. Resource loads
 * clear the error flag and forward URL fragments, and load and HTTP errors report main-frame
 * failure. Link clicks stay in the WebView or go to the external-link callback.
 */
package com.dalnotix.android

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.google.accompanist.web.AccompanistWebViewClient
import com.dalnotix.android.axis.learning.viewmodel.LiveViewParameter
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.replaceFullHeightQuery

open class LiveInkdocWebViewClient(
    private val onARImageClicked: (String) -> Unit,
    private val onExternalLinkClicked: (String) -> Unit,
    private val onInternalNavigation: (String) -> Unit,
    private val isError: (Boolean, Int?, WebView?) -> Unit,
) : AccompanistWebViewClient() {
    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        url?.let {
            val queryParameters = Uri.parse(url).queryParameterNames
            val enabledParams =
                listOf(
                    LiveViewParameter.PAGE_PEEK_ENABLED.parameterName,
                    LiveViewParameter.NAVIGATION_ENABLED.parameterName,
                    LiveViewParameter.BACK_TO_LIBRARY_DISABLED.parameterName,
                )
            // Example: a URL with only the navigation name fails containsAll, so all three are
            // appended and reloaded; the new URL holds all three, so it isn't rewritten again.
            if (!queryParameters.containsAll(enabledParams)) {
                onInternalNavigation.invoke(url)
                Uri.parse(url).buildUpon().apply {
                    appendQueryParameter(LiveViewParameter.PAGE_PEEK_ENABLED.parameterName, "false")
                    appendQueryParameter(LiveViewParameter.NAVIGATION_ENABLED.parameterName, "false")
                    appendQueryParameter(
                        LiveViewParameter.BACK_TO_LIBRARY_DISABLED.parameterName,
                        "true",
                    )
                }.build()
                    .also {
                        view?.loadUrl("$it")
                    }
            }
        }
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        // Every resource load sets the flag back to false, clearing an earlier error.
        this.isError(false, null, view)
        val uri = Uri.parse(url)
        // Empty fragments are dropped: "page#img42" forwards "img42", while "page#" forwards
        // nothing.
        val fragmentFromUrl = uri?.fragment?.takeIf { it.isNotEmpty() }
        fragmentFromUrl?.let(onARImageClicked)
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        LogUtils.logDebug(
            "LiveInkdocWebViewClient",
            "Page started loading for $url",
        )
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        super.onReceivedError(view, request, error)
        LogUtils.logDebug("Https Error :", "isMainFrame " + request?.isForMainFrame.toString())
        // Only main-frame failures set the flag; a sub-resource failure or a missing request
        // reports false.
        isError.invoke(request?.isForMainFrame ?: false, error?.errorCode, view)
    }

    /**
     * View Errors
     * This gets called on http error
     */
    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse,
    ) {
        LogUtils.logDebug("Https Error :", "${errorResponse.statusCode}")
        LogUtils.logDebug("Https Error :", "isMainFrame " + request.isForMainFrame)
        this.isError(
            request.isForMainFrame,
            errorResponse.statusCode,
            view,
        )
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * View Errors
     * This gets called on questionable security certificate
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        LogUtils.logDebug("Ssl Error:", handler?.obtainMessage().toString())

        // When a handler is given, the load is cancelled instead of proceeding.
        handler?.cancel()
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        // Null when the request or its URL is missing.
        val url = request?.url?.replaceFullHeightQuery()

        // Case-insensitive match; any URL without jwtToken goes to the external-link callback.
        if (url != null && url.contains("jwtToken", ignoreCase = true)) {
            // When replaceFullHeightQuery changes the URL, the converted form is loaded instead. When it is
            // unchanged, returning false lets the WebView load the request as is.
            if (request?.url.toString() != url) {
                view?.loadUrl(url)
            } else {
                return false
            }
        } else {
            // Also reached when url is null, where !! throws NullPointerException.
            onExternalLinkClicked(url!!)
        }
        return true
    }
}
