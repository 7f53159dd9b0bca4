/*
 * Renders the reason row at a given list index by resolving its label and optional example from
 * string resources, then passing them with the slug, current selection and click callback to
 * ReasonItem.
 */
package com.dalnotix.android.axis.learning

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class ItemsIndexedItem(
  private val items: List<ManagerActionCourseReason>,
  private val selectedReason: ManagerActionCourseReasonSlug,
  private val onClick: (ManagerActionCourseReasonSlug) -> Unit,
) {
  @Composable
  operator fun invoke(
    itemScope: LazyItemScope,
    index: Int,
  ) {
    val reason = items[index]
    val label = stringResource(id = reason.reason)
    // A null example gives the row an empty string instead of a resolved resource.
    val example = reason.example?.toInt()?.let { stringResource(id = it) } ?: ""
    ReasonItem(
      label,
      example,
      reason.slug,
      selectedReason,
      onClick,
    )
  }
}
