package com.dalnotix.android.forms.api

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp

/**
 * The icon a rating question draws, named as the form's starStyle property names it.
 */
enum class StarStyle(val displayName: String, val icon: IconType) {
    STARS("Stars", IconType.Vector(Icons.Filled.Star)),
    HEARTS("Hearts", IconType.Vector(Icons.Filled.Favorite)),
    LIGHTNINGS("Lightnings", IconType.Vector(Icons.Filled.FlashOn)),
    LIGHT_BULBS("Light Bulbs", IconType.Vector(Icons.Filled.Lightbulb)),
    SHIELDS("Shields", IconType.Vector(Icons.Filled.Shield)),
    FLAGS("Flags", IconType.Vector(Icons.Filled.Flag)),
    THUMBS_UP("Thumbs up", IconType.Vector(Icons.Filled.ThumbUp));

    companion object {
        /** The style of that name, ignoring case; stars for any other. */
        fun getSelectedStyle(name: String): StarStyle =
            entries.firstOrNull { it.displayName.equals(name, ignoreCase = true) } ?: STARS
    }
}
