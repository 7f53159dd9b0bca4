/*
 * Shows a horizontal progress bar with a bold text label beside it, where the bar animates from
 * zero up to the given fraction instead of jumping there. A remembered float state starts at 0, a
 * one-time effect sets it to the progress argument, and animateFloatAsState eases toward that
 * target using the shared 1500 ms tween, feeding each frame's value to the indicator.
 */
package com.dalnotix.android.axis

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.R

/**
 * Duration in milliseconds for the tween built by progressAnimationSpec.
 */
private const val PROGRESS_ANIMATION_DURATION = 1500

/**
 * Shared by every bar: 16dp end padding separates it from the label, and the minimum width keeps
 * it visible when the row is tight.
 */
val LinearProgressIndicatorModifier =
    Modifier
        .padding(
            top = 8.dp,
            end = 16.dp,
        )
        .defaultMinSize(minWidth = 10.dp)

@Composable
fun LinearProgressIndicatorView(
    modifier: Modifier = Modifier,
    progress: Float,
    progressBarColor: Color,
    progressText: String,
    progressTextColor: Color = colorResource(id = R.color.neutral_900)
) {
    // Starting at 0 makes the first frame an empty bar; since the effect below is keyed on Unit, a
    // later change in progress does not reach this state.
    val progressValue = remember { mutableFloatStateOf(0.0f) }
    // For progress 0.6 the value climbs from 0 to 0.6 over 1500 ms, fast at first and slowing near
    // the end.
    val animatedProgress by animateFloatAsState(
        targetValue = progressValue.floatValue,
        animationSpec = progressAnimationSpec(),
        label = "Progress Animation"
    )

    // Runs once on first composition, animating the bar from zero to the given progress
    LaunchedEffect(Unit) {
        progressValue.floatValue = progress
    }
    Row(
        modifier = modifier.padding(
            top = 8.dp,
        ),
    ) {
        LinearProgressIndicator(
            progress = animatedProgress,
            modifier = LinearProgressIndicatorModifier,
            color = progressBarColor,
            trackColor = colorResource(id = R.color.neutral_300),
        )
        Text(
            text = progressText,
            color = progressTextColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Returned as a new tween on each call, pairing the fixed duration with FastOutSlowInEasing.
 */
fun progressAnimationSpec(): FiniteAnimationSpec<Float> {
    return tween(
        durationMillis = PROGRESS_ANIMATION_DURATION,
        easing = FastOutSlowInEasing,
    )
}
