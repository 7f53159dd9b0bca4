/*
 * Holds one shared composable: a close icon, labelled "back", tinted with the app's primary theme
 * color resource.
 */
package com.dalnotix.android

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

object InkdocSingletons {
    internal val backButtonLambda: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "back", tint = colorResource(R.color.theme_color_primary)) }
}
