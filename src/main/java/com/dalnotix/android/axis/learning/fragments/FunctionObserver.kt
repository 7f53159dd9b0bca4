/*
 * Adapts a lambda into a LiveData Observer whose equality and hash follow the lambda, so two
 * wrappers of one lambda match.
 */
package com.dalnotix.android.axis.learning.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wrapper for observing [LiveData] with a lambda.
 */
internal class FunctionObserver<T>(
  private val function: (T?) -> Unit
) : Observer<T>, FunctionAdapter {

  override fun onChanged(value: T) = function(value)

  /**
   * Only observers that also implement FunctionAdapter can compare equal.
   */
  override fun equals(other: Any?): Boolean =
      if (other is Observer<*> && other is FunctionAdapter) {
        this.getFunctionDelegate() == other.getFunctionDelegate()
      } else {
        false
      }

  override fun getFunctionDelegate(): Function<*> = function

  override fun hashCode(): Int {
    return getFunctionDelegate().hashCode()
  }
}
