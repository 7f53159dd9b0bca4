/*
 * Callback in which success must be handled and onError defaults to doing nothing; ignoreMessage
 * is a static no-op.
 */
package com.dalnotix.android.utils

interface ResultCallback<T> {
    fun onSuccess(result: T)
    fun onError(message: String) {}

    abstract class ResultCallbackDefaults {
        companion object {
            @JvmStatic
            fun ignoreMessage(callback: ResultCallback<*>?, obj: String) = Unit
        }
    }
}
