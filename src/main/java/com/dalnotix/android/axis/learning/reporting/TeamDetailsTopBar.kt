/*
 * Renders a Material 3 top app bar with an empty title, a white container, the modifier from
 * withShadow, and a navigation icon whose tap navigates up through the fragment's NavController.
 */
package com.dalnotix.android.axis.learning.reporting

import com.dalnotix.android.withShadow

/**
 * Provides a top app bar composeable with navigation icon.
 *
 * @param fragment TeamDetailsFragment to access navigation.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal class TeamDetailsTopBar(
    private val fragment: TeamDetailsFragment
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override operator fun invoke() {
        val shadowModifier = androidx.compose.ui.Modifier.withShadow()
        val topBarColors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(
            containerColor = androidx.compose.ui.graphics.Color.White
        )

        // A new TeamDetailsNavigationIcon is built and invoked each time the navigation slot
        // composes, so it holds no state across recompositions.
        androidx.compose.material3.TopAppBar(
            title = {},
            modifier = shadowModifier,
            navigationIcon = { TeamDetailsNavigationIcon(fragment)() },
            colors = topBarColors
        )
    }
}
