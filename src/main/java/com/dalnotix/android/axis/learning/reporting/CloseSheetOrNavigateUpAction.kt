package com.dalnotix.android.axis.learning.reporting

import androidx.navigation.fragment.findNavController

/**
 * Handles closing or navigating up from the bottom sheet.
 *
 * @param bottomSheetShown State controlling bottom sheet visibility.
 * @param fragment TeamDetailsFragment to access navigation.
 */
internal class CloseSheetOrNavigateUpAction(
    private val bottomSheetShown: androidx.compose.runtime.MutableState<Boolean>,
    private val fragment: TeamDetailsFragment
) : () -> Unit {
    override fun invoke() {
        // Hides the sheet by writing the state directly. Navigation happens only when the sheet is
        // already hidden.
        if (bottomSheetShown.value) {
            bottomSheetShown.value = false
        } else {
            fragment.findNavController().navigateUp()
        }
    }
}
