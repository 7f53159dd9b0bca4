/*
 * Creates a fresh MutableState holding false, so the bottom sheet starts hidden, on each call.
 */
package com.dalnotix.android.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object BottomSheetShownInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
