/*
 * Draws a full-width horizontal rule whose color, thickness and insets can each be overridden.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

/**
 * The defaults give a faint line: neutral_600 at 30% alpha, 1 dp thick, with no padding.
 */
@Composable
fun HorizontalDividerLine(
    color: Color = colorResource(R.color.neutral_600).copy(alpha = 0.3f),
    height: Dp = 1.dp,
    paddingValues: PaddingValues = PaddingValues(),
) {
    // The positional arguments follow Material3's modifier, thickness, color order. The padding
    // applies after fillMaxWidth, so it insets the line inside the full width.
    HorizontalDivider(
        Modifier.fillMaxWidth().padding(paddingValues = paddingValues),
        height,
        color,
    )
}
