package com.dalnotix.android.home

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class LinkInkdocWebErrorHandler(
    private val inkdocExistsInLibrary: Boolean,
    private val isErrorState: MutableState<Boolean>
) : (Boolean, Int?, WebView?) -> Unit {
    /**
     * Error state follows isLoadFinished on every call, whatever the status.
     */
    override fun invoke(isLoadFinished: Boolean, statusCode: Int?, view: WebView?) {
        isErrorState.value = isLoadFinished

        // go back on a client error status when the inkdoc is not in the library
        if (!inkdocExistsInLibrary) {
            // Bounds are strict: 404 triggers going back, 400 and 500 do not.
            if (isLoadFinished && (statusCode != null) && statusCode > HTTP_CODE_400 && statusCode < HTTP_CODE_500) {
                // With no history nothing happens, so the page stays.
                if (view?.canGoBack() == true) {
                    view.goBack()
                }
            }
        }
    }
}
