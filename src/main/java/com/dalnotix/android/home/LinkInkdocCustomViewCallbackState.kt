/*
 * Factory that returns a new MutableState for a custom view callback, starting at null, on each
 * call.
 */
package com.dalnotix.android.home

import android.webkit.WebChromeClient
import androidx.compose.runtime.mutableStateOf

val LinkInkdocCustomViewCallbackState = {
    mutableStateOf<WebChromeClient.CustomViewCallback?>(null)
}
