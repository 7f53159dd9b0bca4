/*
 * Pairs a target's latest layout coordinates and style with the content shown for it.
 */
package com.dalnotix.android.intro

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.LayoutCoordinates

data class SceneTarget(
        val coordinates: LayoutCoordinates,
        val style: SceneStyle,
        val content: @Composable IntroSceneScope.() -> Unit
)
