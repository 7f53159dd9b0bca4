/*
 * Hides the bottom sheet by setting the shared shown flag it wraps to false.
 */
package com.dalnotix.android.home

import androidx.compose.runtime.MutableState

internal class HideBottomSheet(private val bottomSheetShown: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        this.bottomSheetShown.value = false
    }
}
