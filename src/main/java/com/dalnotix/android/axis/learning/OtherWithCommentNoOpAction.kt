/*
 * A parameterless callback whose invocation has no effect.
 */
package com.dalnotix.android.axis.learning

private object OtherWithCommentNoOpAction : () -> Unit {
  override fun invoke() {}
}
