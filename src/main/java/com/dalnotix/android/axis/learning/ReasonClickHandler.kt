/*
 * Handles a reason click by passing the slug to the selection setter, then clearing focus from
 * whatever element currently holds it.
 */
package com.dalnotix.android.axis.learning

import androidx.compose.ui.focus.FocusManager

private class ReasonClickHandler(
  private val setSelectedReasonIndex: (ManagerActionCourseReasonSlug) -> Unit,
  private val focusManager: FocusManager,
) : (ManagerActionCourseReasonSlug) -> Unit {
  override fun invoke(it: ManagerActionCourseReasonSlug) {
    setSelectedReasonIndex(it)
    focusManager.clearFocus()
  }
}
