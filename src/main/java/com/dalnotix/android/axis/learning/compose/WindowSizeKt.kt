/*
 * Classifies the activity window into a WindowSize by its width. rememberWindowSize gets the
 * window bounds in pixels from WindowMetricsCalculator and recomputes them only when the
 * configuration changes. rememberWindowSizeClass converts that size to dp with the current density
 * and passes it to getWindowSizeClass, which uses width thresholds only.
 */
@file:JvmName("WindowSizeKt")

package com.dalnotix.android.axis.learning.compose

import android.app.Activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import androidx.window.layout.WindowMetricsCalculator

/**
 * Example: a 700 dp wide window is not under 600 but is under 840, so it is Medium; height never
 * affects the result.
 */
fun getWindowSizeClass(windowDpSize: DpSize): WindowSize = when {
  windowDpSize.width < 0.dp -> throw IllegalArgumentException("Dp value cannot be negative")
  windowDpSize.width < 600.dp -> WindowSize.Compact
  windowDpSize.width < 840.dp -> WindowSize.Medium
  else -> WindowSize.Expanded
}

@Composable
private fun rememberWindowSize(activity: Activity) : Size {
  val configuration = LocalConfiguration.current

  // Window metrics are recomputed whenever the configuration changes
  val state =
    remember(configuration) {
      WindowMetricsCalculator.getOrCreate()
        .computeCurrentWindowMetrics(activity)
    }
  return state
    .bounds
    .toComposeRect()
    .size
}

@Composable
fun Activity.rememberWindowSizeClass(): WindowSize {
  val windowSize = rememberWindowSize(this)
  val localDensity = LocalDensity.current

  return with(localDensity) {
    getWindowSizeClass(windowSize.toDpSize())
  }
}
