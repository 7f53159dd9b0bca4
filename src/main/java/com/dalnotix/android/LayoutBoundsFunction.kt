package com.dalnotix.android

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import com.dalnotix.android.intro.alignedTextOffset

/**
 * Bridges [LayoutCoordinates] bounds and text offset placement calculations.
 * Delegates to [alignedTextOffset].
 */
internal object LayoutBoundsFunction {

    /**
     * Computes the text box offset for the given layout coordinates and bounds.
     *
     * @param layoutCoords The [LayoutCoordinates] of the UI element.
     * @param boundsInParent The bounds of the element in its parent.
     * @param yOffsetPx The Y offset passed on to the calculation.
     * @param isLeftHorizontal Flag passed on to the calculation.
     * @return The result of [alignedTextOffset].
     */
    fun computeBounds(
        layoutCoords: LayoutCoordinates,
        boundsInParent: Rect,
        yOffsetPx: Float,
        isLeftHorizontal: Boolean
    ): Pair<Float, Float> {
        // All four arguments pass through unchanged, and the result of alignedTextOffset
        // comes back as is, with no conversion or clamping here.
        return alignedTextOffset(layoutCoords, boundsInParent, yOffsetPx, isLeftHorizontal)
    }
}
