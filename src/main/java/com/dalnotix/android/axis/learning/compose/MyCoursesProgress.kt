/*
 * Draws a small ring that fills clockwise from 12 o'clock to show course completion as a fraction,
 * where 1 fills the whole ring. MyCoursesProgress keeps its own target state and eases toward it
 * with animateFloatAsState. It then passes the animated value to CircularProgressIndicator. That
 * function paints a full neutral track and then a colored arc on top, both through
 * drawCircularIndicator.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.progressSemantics
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.getProgressColor
import com.dalnotix.android.axis.progressAnimationSpec

/**
 * Turns a 0–1 fraction into a percentage, so 0.45f becomes 45f before it goes to getProgressColor.
 */
const val PERCENTAGE_MULTIPLIER = 100f

/**
 * Turns the fraction into a sweep in degrees, so 0.8f sweeps 288 degrees.
 */
private const val PROGRESS_TO_ANGLE_MULTIPLIER = 360f

/**
 * drawArc counts degrees clockwise from 3 o'clock, so 270 puts the start at 12 o'clock.
 */
private const val START_ANGLE = 270f

private val CircularIndicatorDiameter = 20.dp

private val CircularIndicatorStrokeWidth = 4.dp

@Composable
fun CircularProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    backgroundColor: Color = colorResource(R.color.neutral_300),
    strokeWidth: Dp = CircularIndicatorStrokeWidth,
) {
    // Stroke takes pixels, so the Dp width is converted with the current density, and butt caps
    // keep the arc ends flat.
    val stroke = with(LocalDensity.current) {
        Stroke(
            width = strokeWidth.toPx(),
            cap = StrokeCap.Butt,
        )
    }

    // The size modifier comes after the caller's modifier and fixes the ring at 20dp, while
    // progressSemantics exposes the value to accessibility services.
    Canvas(
        modifier = modifier
            .progressSemantics(progress)
            .size(CircularIndicatorDiameter),
    ) {

        // Start at 12 o'clock
        val sweep = progress * PROGRESS_TO_ANGLE_MULTIPLIER

        // Full circle as the background track
        drawDeterminateCircularIndicator(0f, 360f, backgroundColor, stroke)
        // Drawn second so the colored arc covers the track.
        drawDeterminateCircularIndicator(START_ANGLE, sweep, color, stroke)
    }
}

@Composable
fun MyCoursesProgress(
    percent: Float,
    modifier: Modifier,
) {
    var progress by remember { mutableFloatStateOf(0f) }
    // State starts at 0 and the effect below sets it to percent, so on first composition the ring
    // animates up from empty. Each later change to percent restarts the effect and animates from
    // the current value.
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = progressAnimationSpec(),
    )
    LaunchedEffect(key1 = percent) {
        progress = percent
    }
    CircularProgressIndicator(
        progress = animatedProgress,
        modifier = modifier,
        color = colorResource(getProgressColor(percent.times(PERCENTAGE_MULTIPLIER))),
    )
}

@Preview(showBackground = true)
@Composable
fun MyCoursesProgressPreview(
    @PreviewParameter(ProgressPreviewParameterProvider::class) progress: Float
) {
    // Rendered once for each value of the provider.
    MyCoursesProgress(progress, Modifier.wrapContentSize())
}

private fun DrawScope.drawCircularIndicator(
    startAngle: Float,
    sweep: Float,
    color: Color,
    stroke: Stroke
) {
    // To draw this circle we need a rect with edges that line up with the midpoint of the stroke.
    // To do this we need to remove half the stroke width from the total diameter for both sides.
    val diameterOffset = stroke.width / 2
    // With a 20dp ring and a 4dp stroke, the offset is 2dp and the arc box is 16dp, so the
    // stroke's outer edge meets the canvas bounds.
    val arcDimen = size.width - 2 * diameterOffset
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = sweep,
        useCenter = false,
        topLeft = Offset(diameterOffset, diameterOffset),
        size = Size(arcDimen, arcDimen),
        style = stroke
    )
}

/**
 * Passes all arguments straight through to drawCircularIndicator.
 */
private fun DrawScope.drawDeterminateCircularIndicator(
    startAngle: Float,
    sweep: Float,
    color: Color,
    stroke: Stroke
) = drawCircularIndicator(startAngle, sweep, color, stroke)
