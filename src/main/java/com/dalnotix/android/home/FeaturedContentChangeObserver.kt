/*
 * Adapts a plain function into a LiveData Observer that forwards each changed value to it.
 * Equality and hash code come from the wrapped function, so two adapters around the same function
 * instance count as the same observer.
 */
package com.dalnotix.android.home

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FeaturedContentChangeObserver(private val function: (Any) -> Unit) :
    Observer<Any>, FunctionAdapter {
    override fun onChanged(value: Any) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate() : Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
