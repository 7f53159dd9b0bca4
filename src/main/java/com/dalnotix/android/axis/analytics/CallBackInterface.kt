package com.dalnotix.android.axis.analytics

/** The outcome of an asynchronous load: a result (possibly null), or a failure message. */
interface CallBackInterface<T> {
    fun onSuccess(object2Return: T?)
    fun onFailure(message: String)
}
