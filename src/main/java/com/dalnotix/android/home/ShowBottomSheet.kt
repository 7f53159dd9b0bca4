/*
 * Shows the bottom sheet by setting the shared shown flag it wraps to true.
 */
package com.dalnotix.android.home

import androidx.compose.runtime.MutableState

internal class ShowBottomSheet(private val bottomSheetShown: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        this.bottomSheetShown.value = true
    }
}
