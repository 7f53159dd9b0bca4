/*
 * Writes true to the given MutableState flag, so any composable reading it recomposes with the
 * sheet shown.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.runtime.MutableState

class OpenSheetAction(
    private val bottomSheetShown: MutableState<Boolean>,
): Function0<Unit> {
    override fun invoke() {
        bottomSheetShown.value = true
    }
}
