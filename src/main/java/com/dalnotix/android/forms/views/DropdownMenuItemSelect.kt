package com.dalnotix.android.forms.views

import androidx.compose.runtime.MutableState

/**
 * Reports the selected item of the [DropdownMenuView] and collapses the menu.
 */
internal class DropdownMenuItemSelect(
    private val onItemSelected: (String) -> Unit,
    private val item: String,
    private val expandedDelegate: MutableState<Boolean>
) : () -> Unit {

    /**
     * The selection is reported first, and only then is the menu collapsed.
     */
    override fun invoke() {
        onItemSelected(item)
        expandedDelegate.value = false
    }
}
