/*
 * Colour and alpha settings for a scene; default is white at 0.9 alpha with a black shadow.
 */
package com.dalnotix.android.intro

import androidx.compose.ui.graphics.Color

class SceneStyle(
    val color: Color = Color.White,
    val alpha: Float = .9f,
    val shadowColor: Color = Color.Black
) {
    fun copy(color: Color, alpha: Float, shadowColor: Color): SceneStyle =
        SceneStyle(color, alpha, shadowColor)

    companion object {
        val default = SceneStyle()
    }
}
