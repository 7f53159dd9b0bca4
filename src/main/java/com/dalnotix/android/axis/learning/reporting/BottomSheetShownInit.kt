/*
 * Each call creates a new Compose MutableState<Boolean> that starts at false and is not remembered
 * or reused.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class BottomSheetShownInit : Function0<MutableState<Boolean>>  {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
