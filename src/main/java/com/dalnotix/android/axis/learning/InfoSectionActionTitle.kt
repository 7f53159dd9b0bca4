/*
 * Renders the heading of a manager action info section as one text, with 18sp normal weight, 16dp
 * start and bottom padding and a larger 30dp top gap above it.
 */
package com.dalnotix.android.axis.learning

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

private class InfoSectionActionTitle(
  private val managerActionScreenType: ScreenType,
) {
  @Composable
  operator fun invoke(
    itemScope: LazyItemScope,
  ) {
    Text(
      text =
        when (managerActionScreenType) {
          ScreenType.MARK_COMPLETE -> stringResource(R.string.mark_complete_title)
          ScreenType.DELETE -> stringResource(R.string.delete_title)
        },
      modifier =
        Modifier.padding(
          start = 16.dp,
          top = 30.dp,
          bottom = 16.dp,
        ),
      fontSize = 18.sp,
      fontWeight = FontWeight.Normal,
    )
  }
}
