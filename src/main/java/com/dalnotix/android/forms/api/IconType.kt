/*
 * Wraps an icon as either a drawable resource id or a Compose ImageVector.
 */
package com.dalnotix.android.forms.api

import androidx.compose.ui.graphics.vector.ImageVector

sealed class IconType {
    data class Drawable(val drawableRes: Int) : IconType()
    data class Vector(val imageVector: ImageVector) : IconType()
}
