/*
 * Adapts a lambda that takes a nullable value to a LiveData Observer, forwarding each change to
 * it. Equality and hashing use the wrapped lambda, so two adapters around the same lambda count as
 * one observer.
 */
package com.dalnotix.android

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Thin wrapper implementing [Observer] that forwards each change
 * to the passed lambda.
 */
internal class LiveDataObserverAdapter<T>(
    private val function: (T?) -> Unit
) : Observer<T?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: T?) {
        function(t)
    }

    override fun equals(compObj: Any?): Boolean {
        if (compObj !is Observer<*>) return false
        if (compObj !is FunctionAdapter) return false
        return functionDelegate == compObj.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
