/*
 * Lays out two caller-supplied composable slots side by side on a padded background, with sort
 * options on the left and filter options on the right, split by a thin vertical divider. The
 * caller owns all the content; this layout only sets spacing, equal widths and the divider's gap,
 * which narrows from 24dp to 8dp when isPhone is true.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R

@Composable
fun ReportingSettings(
   sortOptionSettings: @Composable () -> Unit,
   filterSettings: @Composable () -> Unit,
   isPhone: Boolean,
   backGroundColor: Int = R.color.white
) {
   // IntrinsicSize.Min makes the row as tall as its tallest slot, which gives the divider's
   // fillMaxHeight a bounded height to match instead of an unbounded one.
   Row(
      modifier = Modifier
         .height(IntrinsicSize.Min)
         .background(
            colorResource(backGroundColor)
         )
         .fillMaxWidth()
         .padding(16.dp),
      horizontalArrangement = Arrangement.SpaceBetween
   ) {

      // Equal weights give each section half of the width left after padding and the divider.
      Column(
         modifier = Modifier.weight(1f)
      ) {
         Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            sortOptionSettings()
         }
      }

      // Vertical separator between the sort and filter sections
      Divider(
         modifier = Modifier
            .fillMaxHeight()
            .padding(horizontal = if (isPhone) 8.dp else 24.dp)
            .width(1.dp),
         color = colorResource(R.color.neutral_400)
      )

      Column(
         modifier = Modifier.weight(1f)
      ) {
         Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            filterSettings()
         }
      }
   }
}
