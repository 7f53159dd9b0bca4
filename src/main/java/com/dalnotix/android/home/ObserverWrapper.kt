package com.dalnotix.android.home

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Two wrappers of the same function are equal and hash alike, so a new wrapper matches one already
 * registered around that function.
 */
internal class ObserverWrapper(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {

    /** The function to call on a change */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equal to another observer adapter that wraps the same function
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    /**
     * Hash of the wrapped function
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    /**
     * On a change call the function we have stored
     */
    override fun onChanged(value: Any?) {
        function(value)
    }
}
