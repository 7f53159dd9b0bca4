/*
 * Writes false to the given MutableState flag, so any composable reading it recomposes with the
 * sheet hidden.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.runtime.MutableState

class CloseSheetAction (
    private val bottomSheetShown: MutableState<Boolean>,
): Function0<Unit> {
    override fun invoke() {
        bottomSheetShown.value = false
    }
}
