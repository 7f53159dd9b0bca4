/*
 * Adapts a one-argument function to the lifecycle Observer interface, forwarding each changed
 * value straight to that function.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter


// Wraps a function as an Observer; wrappers of the same function compare equal.
internal class LearnerDetailsFragmentObserver(
    private val function: Function1<*, *>,
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Because of erasure the cast is unchecked, so a value of an unexpected type is not rejected
     * here.
     */
    override fun onChanged(o: Any?) {
        (function as Function1<Any?, Unit>).invoke(o)
    }

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter can match, not only this class.
        return if (other is Observer<*> && other is FunctionAdapter) {
            functionDelegate == other.functionDelegate
        } else {
            false
        }
    }

    /**
     * The hash is taken from the same delegate that equals compares, so equal wrappers hash alike.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
