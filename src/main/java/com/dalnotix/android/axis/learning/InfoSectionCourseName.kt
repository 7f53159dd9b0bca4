/*
 * Shows the course name as one text in the info section, coloured with the neutral_600 color
 * resource at 14sp, with 16dp start and top padding and no bottom or end padding.
 */
package com.dalnotix.android.axis.learning

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

private class InfoSectionCourseName(
  private val courseName: String,
) {
  @Composable
  operator fun invoke(
    itemScope: LazyItemScope,
  ) {
    Text(
      text = courseName,
      modifier =
        Modifier.padding(
          start = 16.dp,
          top = 16.dp,
        ),
      color = colorResource(R.color.neutral_600),
      fontSize = 14.sp,
    )
  }
}
