package com.dalnotix.android

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer backed by a Kotlin function; equality and hash follow the wrapped function.
class FunctionObserver(
  private val function: (List<Subscriber>?) -> Unit
) : Observer<List<Subscriber>?>,
  FunctionAdapter {

  override val functionDelegate: Function<*>
    get() = function

  override fun onChanged(t: List<Subscriber>?) = function(t)

  /**
   * Equal to any Observer that is also a FunctionAdapter wrapping the same function, so two
   * wrappers of one lambda compare equal.
   */
  override fun equals(other: Any?): Boolean =
    other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

  /**
   * Hashes by the wrapped function to stay consistent with equals.
   */
  override fun hashCode(): Int = functionDelegate.hashCode()

}
