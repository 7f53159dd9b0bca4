package com.dalnotix.android.axis.learning.reporting

/**
 * Provides a top app bar composeable with navigation icon.
 *
 * @param fragment TeamDetailsFragment to access navigation.
 */
internal class TeamDetailsTopBar(
    private val fragment: TeamDetailsFragment
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override operator fun invoke() {
        val shadowModifier = com.dalnotix.android.withShadow(androidx.compose.ui.Modifier)
        // Only the container colour is overridden. Every other colour keeps its TopAppBarDefaults
        // value.
        val topBarColors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(
            containerColor = androidx.compose.ui.graphics.Color.g()
        )

        // The title is left empty. A new navigation icon instance is created on each
        // recomposition.
        androidx.compose.material3.TopAppBar(
            title = {},
            modifier = shadowModifier,
            navigationIcon = TeamDetailsNavigationIcon(fragment),
            colors = topBarColors
        )
    }
}
