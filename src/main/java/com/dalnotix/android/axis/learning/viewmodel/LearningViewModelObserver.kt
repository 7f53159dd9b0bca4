/*
 * Adapts a Kotlin function to a LiveData Observer whose equality and hash come from the wrapped
 * function, so two adapters around one function compare equal.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class LearningViewModelObserver<T>(private val function: (T?) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        function(value)
    }

    @Suppress("CascadeIf")
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter)
            // Any Observer exposing an equal function delegate matches.
            getFunctionDelegate() == other.getFunctionDelegate()
        else
            false
    }

    override fun hashCode() = getFunctionDelegate().hashCode()

    override fun getFunctionDelegate(): Function<*> = function
}
