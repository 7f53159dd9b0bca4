/*
 * Draws an intro highlight over the screen. ScenePopup reads the current SceneTarget and, when
 * there is one, shows SceneContent in a full-size overlay. SceneContent uses the target's parent
 * bounds to draw a halo, two repeating rings and a cleared circle over the target, and places the
 * scene text through SceneText. SceneText's positioning callback sends the text bounds back to
 * size and center the halo. The text goes above the target when there is room and below it
 * otherwise. A qualifying tap plays the exit animation and then calls onSceneCompleted.
 */
package com.dalnotix.android.intro

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

/** Half of the rectangle's diagonal. */
private fun Rect.diagonalMidPx(): Float =
    sqrt(height.toDouble().pow(2.0) + width.toDouble().pow(2.0)).toFloat() / 2f

/** Places the text above the target if it fits there, otherwise below it. */
private fun computePopupOffset(
    layout: LayoutCoordinates,
    targetBounds: Rect,
    targetDiagonalMidPx: Float,
): Pair<Float, Float> {
    // The x offset is always 0. Example: center.y 300, gap 90, label height 100 gives above = 110,
    // so y = 110. With center.y 150, above is -40, so the label drops to 150 + 90 = 240. An above
    // value of exactly 0 also goes below.
    val labelHeight = layout.size.height
    val above = targetBounds.center.y - targetDiagonalMidPx - labelHeight
    val y = if (above > 0f) above else targetBounds.center.y + targetDiagonalMidPx
    return Pair(0f, y)
}

/**
 * Like the default placement, but in left-to-right layouts also aligns the text box's right edge
 * with the target's right edge, as long as that does not push it past the left side.
 */
fun alignedTextOffset(
    textBoxLayoutCoords: LayoutCoordinates,
    targetViewBoundsInParent: Rect,
    targetDiagonalMidPx: Float,
    ltr: Boolean,
): Pair<Float, Float> {
    // The vertical choice matches computePopupOffset. Example for the x step: target right edge
    // 500 and text width 320 give x = 180. A text wider than 500 would give a value of 0 or less,
    // so x stays 0.
    val textHeight = textBoxLayoutCoords.size.height
    var y = targetViewBoundsInParent.center.y - targetDiagonalMidPx - textHeight
    var x = 0f
    if (!(y > 0f)) {
        y = targetViewBoundsInParent.center.y + targetDiagonalMidPx
    }
    if (ltr) {
        val textWidth = textBoxLayoutCoords.size.width
        val alignedX = targetViewBoundsInParent.right - textWidth
        if (alignedX > 0f) {
            x = alignedX
        }
    }
    return Pair(x, y)
}

/**
 * Returns the smallest rectangle holding both inputs, so the halo can cover the text and the
 * target together.
 */
private fun unionBounds(a: Rect, b: Rect): Rect =
    androidx.compose.ui.geometry.Rect(
        left = minOf(a.left, b.left),
        top = minOf(a.top, b.top),
        right = maxOf(a.right, b.right),
        bottom = maxOf(a.bottom, b.bottom),
    )

/**
 * Renders a single intro scene: a halo behind the text and the target, pulsing rings around the
 * target, and the scene's text content.
 */
@Composable
internal fun SceneContent(
    target: SceneTarget,
    clickToDismiss: Boolean,
    textOffsetProvider: ((LayoutCoordinates, Rect, Float, Boolean) -> Pair<Float, Float>)?,
    onSceneCompleted: () -> Unit,
) {
    // All geometry is in the target's parent space, and the taps and circles below compare against
    // it directly.
    val coordinates = target.coordinates
    val targetBounds = coordinates.boundsInParent()
    // Keyed on target, so a new target starts undismissed.
    val startedDismissal = remember(target) { mutableStateOf(false) }
    // Example: a 100x60 target gives maxSize 100 and popupMidpoint 90. That value is the radius of
    // the cleared hole and the gap used when placing the text.
    val maxSize = max(abs(coordinates.size.width), abs(coordinates.size.height))
    val popupMidpoint = maxSize / 2f + 40f
    val ringSpec = infiniteRepeatable<Float>(tween(2000, easing = LinearEasing), RepeatMode.Restart)
    val haloCenter = remember(target) { mutableStateOf(Offset(0f, 0f)) }
    val haloRadius = remember(target) { mutableFloatStateOf(0f) }
    // Not keyed on target, so it outlives target changes. The entry effect snaps it back to 0.6
    // before growing it.
    val scale = remember { Animatable(0.6f) }
    val rippleAlpha = remember(target) { Animatable(0f) }
    val ringScale = remember(target) { listOf(Animatable(0f), Animatable(0f)) }

    // Entry animation
    LaunchedEffect(target) {
        scale.snapTo(0.6f)
        scale.animateTo(1f, animationSpec = tween(500, easing = LinearOutSlowInEasing))
    }
    LaunchedEffect(target) {
        rippleAlpha.animateTo(target.style.alpha, animationSpec = tween(500, easing = LinearOutSlowInEasing))
    }

    // Fade and exit animation
    LaunchedEffect(startedDismissal.value) {
        if (startedDismissal.value) {
            launch { rippleAlpha.animateTo(0f, animationSpec = tween(200)) }
            launch { scale.animateTo(0.6f, animationSpec = tween(350, easing = LinearOutSlowInEasing)) }
            // Allow time for close animation.
            delay(350)
            onSceneCompleted()
        }
    }

    // Rings start one second apart from each other
    ringScale.forEachIndexed { index, anim ->
        LaunchedEffect(anim) {
            // Ring 0 starts at once and ring 1 after 1000 ms. Each loop restarts from 0 every 2000
            // ms, so the rings stay half a cycle apart.
            delay(index * 1000L)
            anim.animateTo(1f, animationSpec = ringSpec)
        }
    }
    // Reading the values here recomposes on every animation frame, which keeps the Canvas drawing
    // current.
    val ringValues = ringScale.map { it.value }

    // This alpha fades the halo, the rings and the text together, during entry and during
    // dismissal.
    Box(modifier = Modifier.alpha(rippleAlpha.value)) {
        var canvasModifier = Modifier
            .fillMaxSize()
            .pointerInput(target) {
                // Always active: a tap whose position lies inside targetBounds starts dismissal,
                // whether or not clickToDismiss is set.
                detectTapGestures(onTap = { position ->
                    if (targetBounds.contains(position)) {
                        startedDismissal.value = true
                    }
                })
            }
        if (clickToDismiss) {
            // No indication is shown, so a tap anywhere on the canvas dismisses without a ripple.
            canvasModifier = canvasModifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { startedDismissal.value = true }
        }
        // Alpha below 1 draws into an offscreen layer, so the cleared circle only cuts this canvas.
        Canvas(modifier = canvasModifier.graphicsLayer(alpha = 0.99f)) {
            // halo
            drawCircle(
                color = target.style.color,
                radius = haloRadius.floatValue * scale.value,
                center = haloCenter.value,
                alpha = target.style.alpha,
            )

            // ring
            ringValues.forEach { s ->
                drawCircle(
                    color = target.style.color,
                    radius = maxSize * s * 2f,
                    center = targetBounds.center,
                    alpha = 1 - s,
                )
            }
            // hole over the target
            drawCircle(
                color = target.style.color,
                radius = popupMidpoint,
                center = targetBounds.center,
                blendMode = BlendMode.Clear,
            )
        }

        // Text label inside box
        SceneText(
            state = target,
            targetBounds = targetBounds,
            targetDiagonalMidPx = popupMidpoint,
            textOffsetProvider = textOffsetProvider,
        ) { textCoords ->
            val bounds = unionBounds(textCoords.boundsInParent(), targetBounds)
            // Example: a 200x150 union has a diagonal of 250. The half-diagonal of 125 plus a
            // popupMidpoint of 90 gives a radius of 215, which is then multiplied by the current
            // scale at draw time.
            haloCenter.value = bounds.center
            haloRadius.floatValue = bounds.diagonalMidPx() + popupMidpoint
        }
    }
}

@Composable
fun ScenePopup(
    state: IntroStateHolder,
    clickToDismiss: Boolean,
    textOffsetProvider: ((LayoutCoordinates, Rect, Float, Boolean) -> Pair<Float, Float>)?,
    onSceneCompleted: () -> Unit,
) {

    // When there is no target, nothing is drawn and no overlay blocks input.
    when (val target = state.state.value) {
        null ->
            Unit
        else ->
            IntroOverlay {
                SceneContent(
                    target = target,
                    clickToDismiss = clickToDismiss,
                    textOffsetProvider = textOffsetProvider,
                    onSceneCompleted = { onSceneCompleted() },
                )
            }
    }
}

@Composable
private fun SceneText(
    state: SceneTarget,
    targetBounds: Rect,
    targetDiagonalMidPx: Float,
    textOffsetProvider: ((LayoutCoordinates, Rect, Float, Boolean) -> Pair<Float, Float>)?,
    onGlobalPositioned: (LayoutCoordinates) -> Unit,
) {
    // Keyed on state, so a new scene starts its text at offset 0 until the first layout reports a
    // position.
    val textOffsetY = remember(state) { mutableFloatStateOf(0f) }
    val textOffsetX = remember(state) { mutableFloatStateOf(0f) }
    // Passed to the offset provider, which may use it for horizontal alignment, as
    // alignedTextOffset does.
    val ltr = LocalLayoutDirection.current == LayoutDirection.Ltr
    val content = state.content
    // The stored offsets are pixels. The offset modifier needs Dp, so they are converted with the
    // current density.
    val offsetY = LocalDensity.current.run { textOffsetY.floatValue.toDp() }
    val offsetX = LocalDensity.current.run { textOffsetX.floatValue.toDp() }
    // Offset info used to apply vertical offset to internal box, and horizontal for inline mode
    Box(
        modifier = Modifier
            .offset(x = offsetX, y = offsetY)
            .onGloballyPositioned {
                // This modifier sits before padding, so the reported size includes the 16 dp
                // padding. Each new offset causes another layout and callback. The result settles
                // because it depends on size and target bounds, not on the offset.
                onGlobalPositioned(it)

                // A supplied provider replaces the default placement entirely. Its result becomes
                // the stored x and y offsets.
                val labelOffset = textOffsetProvider?.invoke(it, targetBounds, targetDiagonalMidPx, ltr)
                    ?: computePopupOffset(
                        layout = it,
                        targetBounds = targetBounds,
                        targetDiagonalMidPx = targetDiagonalMidPx,
                    )
                textOffsetX.floatValue = labelOffset.first
                textOffsetY.floatValue = labelOffset.second
            }
            .padding(16.dp),
    ) {
        // The content receives a scope built around a newly created IntroStateHolder, not the
        // holder given to ScenePopup.
        content(IntroSceneScope(IntroStateHolder()))
    }
}

/** Draws the scene over the whole screen content. */
@Composable
private fun IntroOverlay(content: @Composable () -> Unit) = Box(Modifier.fillMaxSize()) { content() }
