package com.dalnotix.android.axis.learning.reporting

import androidx.navigation.fragment.findNavController

/**
 * Handles the action to navigate up from the team details screen.
 *
 * @param fragment TeamDetailsFragment to access navigation.
 */
internal class NavigateUpAction(
    private val fragment: TeamDetailsFragment
) : () -> Unit {
    /**
     * Navigates up without checking whether a bottom sheet is shown.
     */
    override fun invoke() {
        fragment.findNavController().navigateUp()
    }
}
