package com.dalnotix.android.axis.learning.reporting

/**
 * Opens the bottom sheet when invoked.
 *
 * @param openSheet Callback to open the bottom sheet.
 */
internal class TeamDetailsOpenSheetFromSort(
    private val openSheet: () -> Unit
) : (Unit) -> Unit {
    /**
     * The Unit argument is ignored, so every call simply opens the sheet.
     */
    override fun invoke(unit: Unit) {
        openSheet()
    }
}
