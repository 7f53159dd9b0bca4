/*
 * Supplies two composable lambdas for a screen's slots: one that draws nothing, and a black close
 * icon.
 */
package com.dalnotix.android

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object LinkActivityComposables {
    /**
     * Deliberately empty, so the slot takes no space and draws nothing.
     */
    val placeholderContent: @Composable () -> Unit = {
    }
    /**
     * Draws only the icon; this lambda sets no click action.
     */
    val closeButtonContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "close",
            tint = Color.Black,
        )
    }
}
