/*
 * Compose UI that shows a cookie-authenticated page in a WebView. LiveViewContent owns the
 * network-error and custom-view state and builds both clients wired to that state. It then passes
 * them to DisplayInkdocLinkInWebview, which sets the cookie, configures the WebView and shows a
 * loader while loading.
 */
package com.dalnotix.android

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.WebView
import com.google.accompanist.web.WebViewState
import com.google.accompanist.web.rememberWebViewState
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.utils.PackageInfoUtils

@Composable
fun DisplayInkdocLinkInWebview(
    url: String,
    cookie: String,
    modifier: Modifier,
    state: WebViewState,
    webClient: LiveInkdocWebViewClient,
    webChromeClient: AccompanistWebChromeClient
) {
    val loadingState = state.loadingState
    // The loader sits above the WebView only while the state reports Loading.
    if (loadingState is LoadingState.Loading) {
        DisplayLoadingView(modifier = Modifier.fillMaxWidth())
    }

    // Runs on every recomposition, before the WebView is created, so the cookie is stored for this
    // URL ahead of the first request.
    CookieManager.getInstance().setCookie(url, cookie)

    val context = LocalContext.current
    // derivedStateOf reads no Compose state here, so the user agent is computed once per Context.
    val userAgent by remember(context) { derivedStateOf { PackageInfoUtils.getUserAgent(context, false) } }

    // onCreated runs once when the platform WebView is built; the app user agent is prefixed to
    // the default, giving "<app UA> <default UA>".
    WebView(
        state = state,
        modifier = modifier,
        onCreated = {
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
            it.settings.useWideViewPort = true
            it.settings.builtInZoomControls = true
            it.settings.displayZoomControls = false
            it.clearHistory()
            it.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            it.isVerticalScrollBarEnabled = true
            it.settings.userAgentString = "$userAgent ${it.settings.userAgentString}"
            it.isLongClickable = true
        },
        client = webClient,
        chromeClient = webChromeClient
    )

}

@Composable
internal fun LiveViewContent(
    layoutDirection: LayoutDirection,
    padding: PaddingValues,
    saveInProgress: Boolean,
    cookie: String,
    exhibitUrl: String
) {

    val context = LocalContext.current

    val networkError = remember { mutableStateOf(false) }
    // Reduces to !networkError || saveInProgress: with error=true and save=false the result is
    // false; any other pair gives true.
    val showRefreshButton = (!networkError.value && !saveInProgress) || saveInProgress

    val webViewState = rememberWebViewState(exhibitUrl)

    // When false, the whole block, WebView and remembered state included, leaves the composition.
    if (showRefreshButton) {
        val customView = remember { mutableStateOf<View?>(null) }
        val customViewCallback = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }

        // Keyed on exhibitUrl, so handlers are rebuilt only when the URL changes;
        // ErrorStateHandler writes networkError, which feeds showRefreshButton.
        val client by remember (exhibitUrl){
            derivedStateOf {
                LiveInkdocWebViewClient(
                    onARImageClicked = ArImageClickHandler,
                    onExternalLinkClicked = ExternalLinkHandler(context = context),
                    onInternalNavigation = InternalNavigationHandler,
                    isError = ErrorStateHandler(networkError)
                )
            }
        }

        val chromeClient by remember(exhibitUrl)   {
            derivedStateOf {
                CustomViewChromeClient(
                    callbackState = customViewCallback,
                    viewState = customView
                )
            }
        }

        LayoutWithLanguageBasedDirection(layoutDirection) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                DisplayInkdocLinkInWebview(
                    url = exhibitUrl,
                    cookie = cookie,
                    modifier = Modifier.fillMaxSize(),
                    state = webViewState,
                    webClient = client,
                    webChromeClient = chromeClient
                )
            }
        }

        // Placed after the Column, so a shown custom view is drawn over the WebView.
        customView.value?.let {
            AndroidView(modifier = Modifier.fillMaxSize(),
                factory = {
                    FrameLayout(it).apply {
                        // factory runs only on first creation, so the view added is the one
                        // present then.
                        addView(customView.value)
                    }
                }
            )
        }
    }


}
