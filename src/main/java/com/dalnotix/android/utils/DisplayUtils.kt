package com.dalnotix.android.utils

import android.app.Activity
import android.graphics.Point
import android.util.DisplayMetrics
import androidx.window.layout.WindowMetrics
import androidx.window.layout.WindowMetricsCalculator

object DisplayUtils {

    /**
     * Converts from density-independent pixels to device pixels, rounded to a whole pixel.
     */
    @JvmStatic
    fun dpToPx(dp: Float, metrics: DisplayMetrics): Float {
        // Adding 0.5 before truncating rounds half up for non-negative values, e.g. 7 dp at
        // density 2.625 is 18.375 and becomes 18 px.
        return (dp * metrics.density + 0.5f).toInt().toFloat()
    }

    /**
     * Converts from device pixels to density-independent pixels, rounded to a whole value.
     */
    @JvmStatic
    fun pxToDp(px: Float, metrics: DisplayMetrics): Float {
        return (px / metrics.density + 0.5f).toInt().toFloat()
    }

    private fun getWindowMetrics(activity: Activity): WindowMetrics {
        return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity)
    }

    // Width and height of the activity's current window bounds.

    @JvmStatic
    fun getWindowSize(activity: Activity): Point {
        val holder = getWindowMetrics(activity)
        return Point(
            holder.bounds.width(),
            holder.bounds.height()
        )
    }

    @JvmStatic
    fun fillWindowSize(activity: Activity, outSize: Point) {
        // Same result as getWindowSize, but written into the caller's Point instead of a new one.
        val metrics = getWindowMetrics(activity)
        outSize.x = metrics.bounds.width()
        outSize.y = metrics.bounds.height()
    }
}
