/*
 * A string callback that ignores its argument and does nothing.
 */
package com.dalnotix.android.axis.learning

private object OtherWithCommentNoOpString : (String) -> Unit {
  override fun invoke(it: String) {}
}
