/*
 * Builds the app bar's leading icon, tinted with the theme's primary colour and given no content
 * description.
 */
package com.dalnotix.android.forms.views

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

internal fun WorkflowsAppbarTitleContent(
    isNewWorkFlow: Boolean,
): @Composable () -> Unit = {
    Icon(
        imageVector =
            if (isNewWorkFlow) {
                // A new workflow shows a close icon.
                Icons.Default.Close
            } else {
                // Otherwise a back arrow is shown.
                Icons.Default.ArrowBack
            },
        contentDescription = null,
        tint = colorResource(id = R.color.theme_color_primary),
    )
}
