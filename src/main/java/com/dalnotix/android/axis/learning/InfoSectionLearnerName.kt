/*
 * Shows the learner name as one text in the info section at 20sp normal weight, larger than the
 * 14sp course name, with 16dp start and top padding and no bottom or end padding.
 */
package com.dalnotix.android.axis.learning

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class InfoSectionLearnerName(
  private val learnerName: String,
) {
  @Composable
  operator fun invoke(
    itemScope: LazyItemScope,
  ) {
    Text(
      text = learnerName,
      modifier =
        Modifier.padding(
          start = 16.dp,
          top = 16.dp,
        ),
      fontSize = 20.sp,
      fontWeight = FontWeight.Normal,
    )
  }
}
