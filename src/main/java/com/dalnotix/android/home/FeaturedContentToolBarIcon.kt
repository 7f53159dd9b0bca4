package com.dalnotix.android.home

import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R
import com.dalnotix.android.mirrorIfRtl

/**
 * Toolbar icon whose glyph depends on whether an exhibit is selected.
 */
class FeaturedContentToolBarIcon(
    private val isExhibitSelected: Boolean
) {
    @Composable
    operator fun invoke() {
        n0.c2_2.b(
            if (isExhibitSelected) {
                i0.b_2.a(Icons.Filled)
            } else {
                i0.f_2.a(Icons.Filled)
            },
            "close",
            Modifier.mirrorIfRtl(),
            colorResource(id = R.color.theme_color_primary)
        )
    }
}
