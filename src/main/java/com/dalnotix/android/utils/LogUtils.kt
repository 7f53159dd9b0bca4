/*
 * Wraps android.util.Log calls behind one switch: each method forwards to Log only when
 * loggingEnabled is true, and because that is a false val, every call currently does nothing.
 */
package com.dalnotix.android.utils

import android.util.Log

object LogUtils {
    /**
     * Off by default.
     */
    private val loggingEnabled = false

    @JvmStatic
    fun isLoggingEnabled() = loggingEnabled

    @JvmStatic
    fun logDebug(label: String, message: String?) {
        // The message goes through a string template, so a null message would log the text "null"
        // followed by a tab.
        if (isLoggingEnabled()) Log.d(label, "$message\t")
    }

    @JvmStatic
    fun logDebugWithThrowable(label: String, message: String?, tr: Throwable?) {
        if (isLoggingEnabled()) Log.d(label, message, tr)
    }

    @JvmStatic
    fun logError(label: String, message: String?) {
        if (isLoggingEnabled()) Log.e(label, "$message\t")
    }

    @JvmStatic
    fun logErrorWithThrowable(label: String, message: String?, tr: Throwable?) {
        if (isLoggingEnabled()) Log.e(label, message, tr)
    }

    @JvmStatic
    fun logVerbose(label: String, message: String) {
        if (isLoggingEnabled()) {
            Log.v(label, message)
        }
    }

    @JvmStatic
    fun logVerboseWithThrowable(label: String, message: String?, tr: Throwable?) {
        if (isLoggingEnabled()) Log.v(label, message, tr)
    }
}
