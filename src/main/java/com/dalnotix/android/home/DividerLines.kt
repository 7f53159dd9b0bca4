package com.dalnotix.android.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import b2.b_2
import com.dalnotix.android.axis.R
import n0.l1_2

/**
 * The default colour is neutral_600 at 30% alpha. Padding is applied after fillMaxWidth, so it
 * insets the line within the full width.
 */
@Composable
fun HorizontalDividerLine(
    color: Color = b_2.a(R.color.neutral_600).copy(alpha = 0.3f),
    height: Dp = 1.dp,
    paddingValues: PaddingValues = PaddingValues(),
) {
    l1_2.a(
        Modifier.fillMaxWidth().padding(paddingValues = paddingValues),
        height,
        color,
    )
}
