/*
 * Draws the toolbar's navigation icon in the primary theme color, with Modifier.mirror applied.
 */
package com.dalnotix.android.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R
import com.dalnotix.android.mirror

class FeaturedContentToolBarIcon(
    private val isExhibitSelected: Boolean
) {
    @Composable
    operator fun invoke() {
        Icon(
            if (isExhibitSelected) {
                Icons.Filled.ArrowBack
            } else {
                Icons.Filled.Close
            },
            "close",
            Modifier.mirror(),
            colorResource(id = R.color.theme_color_primary)
        )
    }
}
