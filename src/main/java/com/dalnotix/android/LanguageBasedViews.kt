package com.dalnotix.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * Renders content for the given layout direction.
 */
@Composable
public fun LayoutWithLanguageBasedDirection(
    layoutDirection: LayoutDirection,
    content: @Composable () -> Unit,
) {
    // Only content sees this direction; anything outside keeps the inherited one.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
        content()
    }
}

/**
 * Mirrors the content horizontally when the layout direction is right to left.
 */
public fun Modifier.mirror(): Modifier = composed {
    // Read inside composed, so the modifier follows a direction set by
    // LayoutWithLanguageBasedDirection above it.
    val layoutDirection = LocalLayoutDirection.current
    if (layoutDirection == LayoutDirection.Rtl) {
        // Negative scaleX flips the drawing about its center; measured size is unchanged.
        scale(scaleX = -1f, scaleY = 1f)
    } else {
        // Left-to-right adds no transformation.
        this
    }
}
