package com.dalnotix.android.axis.learning.reporting

/**
 * Handles back or close actions for the bottom sheet; closes sheet if shown or finishes activity.
 *
 * @param bottomSheetShown State controlling bottom sheet visibility.
 * @param closeSheet Callback to close the bottom sheet.
 * @param fragment TeamDetailsFragment to access activity.
 */
internal class BackOrCloseAction(
    private val bottomSheetShown: androidx.compose.runtime.MutableState<Boolean>,
    private val closeSheet: () -> Unit,
    private val fragment: TeamDetailsFragment
) : () -> Unit {
    override fun invoke() {
        // While the sheet is visible, back only closes it. Otherwise the whole hosting activity
        // finishes.
        if (bottomSheetShown.value) {
            closeSheet()
        } else {
            // When the fragment has no activity, this does nothing.
            fragment.activity?.finish()
        }
    }
}
