/*
 * Error callback that copies only the isError flag into a shared Compose state; the status code
 * and WebView are ignored.
 */
package com.dalnotix.android

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class ErrorStateHandler(private val errorState: MutableState<Boolean>) : (Boolean, Int?, WebView?) -> Unit {
    override fun invoke(isError: Boolean, statusCode: Int?, view: WebView?) {
        errorState.value = isError
    }
}
