package com.dalnotix.android.axis.learning.reporting

import androidx.navigation.fragment.findNavController

/**
 * Provides a composeable for the top app bar navigation icon to navigate up.
 *
 * @param fragment TeamDetailsFragment to access navigation.
 */
internal class TeamDetailsNavigationIcon(
    private val fragment: TeamDetailsFragment
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override operator fun invoke() {
        // A click always navigates up, even while a bottom sheet is shown.
        androidx.compose.material3.IconButton(
            onClick = { fragment.findNavController().navigateUp() }
        ) {
            `ComposableSingletons$TeamDetailsFragmentKt1`.`lambda-2`()
        }
    }
}
