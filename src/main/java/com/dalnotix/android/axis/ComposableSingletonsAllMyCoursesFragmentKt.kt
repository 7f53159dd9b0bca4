/*
 * Holds one shared composable that draws a back-arrow icon tinted with the neutral_900 color
 * resource.
 */
package com.dalnotix.android.axis

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource

internal object ComposableSingletonsAllMyCoursesFragmentKt {
    /**
     * This is a mutable plain field, so any caller can reassign which content is drawn.
     */
    @JvmField
    var lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "back",
            tint = colorResource(id = R.color.neutral_900)
        )
    }
}
