package com.dalnotix.android.axis.learning

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards each value to a function; equal to any adapter wrapping the same function.
private class MarkCompleteAndDeleteFragmentObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
   override fun onChanged(value: Any?) {
      this.function.invoke(value)
   }

   /**
    * Equality rests on the wrapped function, so two wrappers of one lambda count as the same
    * observer.
    */
   override fun equals(other: Any?): Boolean {
      return other is Observer<*> && other is FunctionAdapter && this.getFunctionDelegate() == other.getFunctionDelegate()
   }

   override fun getFunctionDelegate(): Function<*> {
      return this.function
   }

   /**
    * Hashes the same delegate as equals, keeping the equals/hashCode contract.
    */
   override fun hashCode(): Int {
      return this.getFunctionDelegate().hashCode()
   }
}
