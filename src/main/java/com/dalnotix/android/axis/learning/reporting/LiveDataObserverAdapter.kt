/*
 * Wraps a plain function as a LiveData Observer and passes each value to it. Equality and hash
 * code both come from the wrapped function, so two adapters around the same function compare equal
 * and hash alike. Only objects that are both an Observer and a FunctionAdapter can be equal.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LiveDataObserverAdapter (
    private val function: (Any?) -> Unit,
): Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>) return false
        if (other !is FunctionAdapter) return false

        return functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
