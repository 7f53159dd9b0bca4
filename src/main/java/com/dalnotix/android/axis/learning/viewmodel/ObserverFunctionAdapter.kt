/*
 * Wraps a Kotlin function as a LiveData Observer whose equality and hash follow the wrapped
 * function, so two adapters around the same function count as the same observer.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter for making a Kotlin function an [Observer].
 */
internal class ObserverFunctionAdapter<T>(private val function: (T?) -> Unit) : Observer<T>,
    FunctionAdapter {

    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: T) {
        function(value)
    }
}
