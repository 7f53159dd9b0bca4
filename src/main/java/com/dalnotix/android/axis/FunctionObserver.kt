/*
 * Wraps a plain function as a lifecycle Observer whose equality and hash come from that function,
 * so separate wrappers around one function compare equal.
 */
package com.dalnotix.android.axis

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// function observers have a structural notion of equality.
internal class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T?>, FunctionAdapter {


  override fun onChanged(value: T?) {
    function.invoke(value as T)
  }

  override fun equals(other: Any?): Boolean {
    // Any Observer that also exposes a function delegate can match, not only instances of this
    // class.
    return (other is Observer<*> && other is FunctionAdapter)
        && getFunctionDelegate() == other.getFunctionDelegate()
  }

  override fun getFunctionDelegate(): Function<*> = function

  override fun hashCode(): Int {
    return getFunctionDelegate().hashCode()
  }

}
