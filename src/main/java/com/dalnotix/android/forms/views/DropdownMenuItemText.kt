package com.dalnotix.android.forms.views

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Render the label to the [DropdownMenuView] item
 */
internal fun DropdownMenuItemText(
    item: String
): @Composable () -> Unit = {
    Text(
        text = item
    )
}
