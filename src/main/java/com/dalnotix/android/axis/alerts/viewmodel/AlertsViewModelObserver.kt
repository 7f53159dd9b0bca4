package com.dalnotix.android.axis.alerts.viewmodel

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter


/**
 * Wraps a function as an [Observer]; equality and hash code follow the wrapped function.
 */
private class AlertsViewModelObserver(private val function: (Any) -> Unit) : Observer<Any>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality follows the wrapped function, so two wrappers of the same function are equal and
     * hash alike.
     */
    override fun equals(other: Any?) = other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode() = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any) {
        function.invoke(value)
    }
}
