/*
 * Creates the selection state for the new forms list.
 */
package com.dalnotix.android.forms.views

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object NewFormsListViewSelectedIndex : () -> MutableIntState {
    /**
     * -1 matches no row index, so no row starts selected.
     */
    public override fun invoke(): MutableIntState = mutableIntStateOf(-1)
}
