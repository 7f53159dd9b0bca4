/*
 * A reason-slug callback that ignores its argument and does nothing.
 */
package com.dalnotix.android.axis.learning

private object OtherWithCommentNoOpReasonSlug : (ManagerActionCourseReasonSlug) -> Unit {
  override fun invoke(it: ManagerActionCourseReasonSlug) {}
}
