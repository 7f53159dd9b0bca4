package com.dalnotix.android.axis.learning.reporting

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a function to a LiveData [Observer]; two wrappers are equal when they wrap the same function.
 */
internal class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Equality by wrapped function lets a new wrapper match an already registered one.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*>
            && other is FunctionAdapter
            && functionDelegate == other.functionDelegate
    }

    /**
     * The hash uses the same function, so it agrees with equals.
     */
    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
