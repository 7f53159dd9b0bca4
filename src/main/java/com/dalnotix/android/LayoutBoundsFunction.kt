package com.dalnotix.android

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import com.dalnotix.android.intro.calculateTextBoxOffset

/**
 * Bridges [LayoutCoordinates] bounds and text offset placement calculations.
 * Delegates to [calculateTextBoxOffset].
 */
internal object LayoutBoundsFunction {

    /**
     * Computes the text box offset for the given layout coordinates and bounds.
     *
     * @param layoutCoords The [LayoutCoordinates] of the UI element.
     * @param boundsInParent The bounds of the element in its parent.
     * @param yOffsetPx The Y offset passed on to the calculation.
     * @param isLeftHorizontal Flag passed on to the calculation.
     * @return The result of [calculateTextBoxOffset].
     */
    fun computeBounds(
        layoutCoords: LayoutCoordinates,
        boundsInParent: Rect,
        yOffsetPx: Float,
        isLeftHorizontal: Boolean
    ): yf.m_2 {
        // All four arguments pass through unchanged, and the result of calculateTextBoxOffset
        // comes back as is, with no conversion or clamping here.
        return calculateTextBoxOffset(layoutCoords, boundsInParent, yOffsetPx, isLeftHorizontal)
    }
}
