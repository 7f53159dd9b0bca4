package com.dalnotix.android.library

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a function into an [Observer]. Two wrappers are equal when they wrap the same function.
 */
internal class FunctionObserver(private val function: (v: Any?) -> Unit) : Observer<Any?>,
  FunctionAdapter {

  override fun onChanged(v: Any?): Unit = function(v)

  /**
   * Equals any Observer that is also a FunctionAdapter with the same delegate, so separate
   * wrappers of one function compare equal.
   */
  override fun equals(other: Any?): Boolean {
    return other is Observer<*> && other is FunctionAdapter &&
      getFunctionDelegate() == other.getFunctionDelegate()
  }

  override fun hashCode(): Int = getFunctionDelegate().hashCode()

  override fun getFunctionDelegate(): Function<*> = function
}
