/*
 * Shows the page at a URL passed in the intent inside a full-screen WebView, with a toolbar whose
 * back arrow closes the activity. onCreate inflates the binding, reads the URL and title extras,
 * and then calls showWebView. showWebView configures JavaScript and pop-up windows, installs the
 * clients, clears the cache and history, and loads the URL. The WebViewClient toggles the progress
 * bar and routes each navigation. An intent link goes to its fallback URL, an https link stays in
 * the view, and anything else opens an error dialog. That dialog either runs showWebView again or
 * finishes the activity.
 */
package com.dalnotix.android.axis.learning.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.webkit.WebViewClientCompat
import app.databinding.CustomErrorDialogBinding
import app.databinding.ScormWebViewBinding
import com.dalnotix.android.LoggedInActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.LogUtils
import java.net.URISyntaxException

public class ScormWebViewActivity : LoggedInActivity() {

    /**
     * Throws if read before onCreate assigns _binding, so every use must come after inflation.
     */
    private val binding get() = _binding!!
    private var _binding: ScormWebViewBinding? = null

    /**
     * Also called from the error dialog's reload button, so each call reinstalls the clients and
     * reloads the URL from a cleared cache.
     */
    private fun showWebView() {
        binding.webView.apply {
            visibility = View.VISIBLE

            webChromeClient = object : WebChromeClient() {
                // A page calling window.close ends the whole activity, not just the closed window.
                override fun onCloseWindow(window: WebView?) {
                    finish()
                }

                // pop-up windows are opened in a child WebView of the main one
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?,
                ): Boolean {
                    // removeAllViews and context resolve to the main WebView, the apply receiver.
                    // Earlier pop-up children are removed, so at most one child is ever attached.
                    removeAllViews()
                    val newWebView = WebView(context).also {
                        it.settings.javaScriptEnabled = true
                        it.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // The child uses a plain WebViewClient, so it gets neither the progress
                        // bar nor the URL routing of the main view. Its chrome client is this same
                        // object, so nested pop-ups and close requests follow the same rules.
                        it.webViewClient = WebViewClient()
                        it.webChromeClient = this
                    }
                    addView(newWebView)
                    // Handing the child to the transport and sending the message tells the WebView
                    // which view hosts the new window. Returning true reports that a window was
                    // created.
                    val transport = resultMsg?.obj as WebView.WebViewTransport
                    transport.webView = newWebView
                    resultMsg.sendToTarget()
                    return true
                }
            }
            // The property getter returns a new client object on each read.
            webViewClient = webViewClientCompat

            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            // Without multiple-window support, onCreateWindow is not called and window.open loads
            // in the main view. The next setting lets scripts open windows without a user gesture.
            settings.setSupportMultipleWindows(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            // Passing true also deletes cached files on disk, so each load fetches fresh content.
            clearCache(true)
            clearHistory()
            loadUrl(scormUrl)

            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = true
        }
    }

    /**
     * Assigned in onCreate before showWebView reads it. Reading it earlier throws.
     */
    private lateinit var scormUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ScormWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra makes the non-null assertion throw, so the launching intent must supply
        // the link.
        scormUrl = intent.getStringExtra("scorm_link_to_open")!!

        binding.toolbar.apply {
            navigationIcon = resources.getDrawable(R.drawable.ic_arrow_back_white, theme)
            // The title extra is optional; a null value leaves the toolbar without a title.
            title = intent.getStringExtra("scorm_title_to_display")
            setNavigationOnClickListener { finish() }
        }
        showWebView()
    }

    private val webViewClientCompat: WebViewClient
        get() = object : WebViewClientCompat() {

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progressBar.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String,
            ) {
                LogUtils.logDebug("Failure Url :", failingUrl)
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // The request is cancelled after logging, so a page with a certificate error does
                // not load.
                LogUtils.logDebug("Ssl Error:", "$handler" + "error:$error")
                handler.cancel()
            }

            // intent:// links go to their browser_fallback_url; only https loads in the WebView
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val urlString = request.url.toString()
                if (urlString.startsWith("intent://")) {
                    try {
                        // URI_INTENT_SCHEME parses the extras encoded in the link. A string extra
                        // written as S.browser_fallback_url=... becomes the fallback read on the
                        // next line.
                        val intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        if (fallbackUrl != null) {
                            view.loadUrl(fallbackUrl)
                            return true
                        } else
                            displayError()
                    } catch (e: URISyntaxException) {
                        LogUtils.logDebug(TAG, e.reason)
                        displayError()
                    }
                } else if (urlString.startsWith("https")) {
                    view.loadUrl(urlString)
                    return false
                } else
                    displayError()
                // Non-https links and intent links that fail or lack a fallback reach here.
                // Returning true stops the WebView from loading them itself.
                return true
            }

        }

    private fun displayError() {
        // The WebView stays hidden while the dialog is up; showWebView makes it visible again on
        // reload.
        binding.webView.visibility = View.GONE
        val builder = AlertDialog.Builder(this)

        val customErrorDialogBinding =
            CustomErrorDialogBinding.inflate(
                layoutInflater
            )
        builder.setView(customErrorDialogBinding.root);
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick reload
        // or cancel.
        builder.setCancelable(false)

        val dialog = builder.create()
        dialog.show()
        customErrorDialogBinding.reloadButton.setOnClickListener {
            showWebView()
            dialog.dismiss()
        }

        customErrorDialogBinding.cancelButton.setOnClickListener {
            finish()
        }
    }

    companion object {
        private const val TAG = "ScormWebViewActivity"
    }
}
