package com.dalnotix.android

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable

internal object LinkActivityComposables {
    /**
     * Draws nothing. It only fills a content slot.
     */
    val placeholderContent: @Composable () -> Unit = {
    }
    /**
     * The "close" description is what accessibility services announce for this icon.
     */
    val closeButtonContent: @Composable () -> Unit = {
        Icon(
            imageVector = i0.f_2.a(Icons.Default),
            contentDescription = "close",
            tint = j1.a0_2.b.a(),
        )
    }
}
