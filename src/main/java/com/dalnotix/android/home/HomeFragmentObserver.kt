/*
 * Adapts a one-argument Kotlin function to a LiveData Observer and forwards each value unchanged;
 * equality and hashing follow the wrapped function, so two adapters around the same function count
 * as equal.
 */
package com.dalnotix.android.home

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a function to a LiveData observer
 */
internal class HomeFragmentObserver(private val function: Function1<Any?, Unit>) : FunctionAdapter,
    Observer<Any?> {

    /**
     * Only another Observer that also adapts a function can be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>) {
            return false
        }
        if (other is FunctionAdapter) {
            return getFunctionDelegate().equals(other.getFunctionDelegate())
        }
        return false
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
