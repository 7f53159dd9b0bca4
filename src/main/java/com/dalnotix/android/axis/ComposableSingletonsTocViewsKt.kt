package com.dalnotix.android.axis

import androidx.compose.runtime.Composable

/**
 * One shared empty slot. Reassigning this field affects every caller.
 */
internal object ComposableSingletonsTocViewsKt {
    // Composable slot that renders nothing.
    @JvmField
    var lambda1: @Composable () -> Unit = {}
}
