package com.dalnotix.android.forms.api

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import com.dalnotix.android.axis.R

/**
 * The icon a rating question draws, and its colour (a colour resource id), named as the form's
 * starStyle property names it.
 */
enum class StarStyle(val displayName: String, val icon: IconType, val color: Int) {
    STARS("Stars", IconType.Vector(Icons.Filled.Star), R.color.rating_yellow),
    HEARTS("Hearts", IconType.Vector(Icons.Filled.Favorite), R.color.reject_text_red),
    LIGHTNINGS("Lightnings", IconType.Vector(Icons.Filled.FlashOn), R.color.rating_yellow),
    LIGHT_BULBS("Light Bulbs", IconType.Vector(Icons.Filled.Lightbulb), R.color.rating_yellow),
    SHIELDS("Shields", IconType.Vector(Icons.Filled.Shield), R.color.action_800),
    FLAGS("Flags", IconType.Vector(Icons.Filled.Flag), R.color.reject_text_red),
    THUMBS_UP("Thumbs up", IconType.Vector(Icons.Filled.ThumbUp), R.color.action_800);

    companion object {
        /** The style of that name, ignoring case; stars for any other. */
        fun getSelectedStyle(name: String): StarStyle =
            entries.firstOrNull { it.displayName.equals(name, ignoreCase = true) } ?: STARS
    }
}
