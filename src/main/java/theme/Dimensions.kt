package theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing and layout sizes of the Compose screens. Screens at least 600dp wide take the large
 * layout: wider side padding and two columns.
 */
object Dimensions {
    private const val LARGE_SCREEN_WIDTH_DP = 600

    val isLargeScreen: Boolean
        @Composable
        @ReadOnlyComposable
        get() = LocalConfiguration.current.screenWidthDp >= LARGE_SCREEN_WIDTH_DP

    val columnCount: Int
        @Composable
        @ReadOnlyComposable
        get() = if (isLargeScreen) 2 else 1

    /** Side padding of a screen's content. */
    val horizontalPadding: Dp
        @Composable
        @ReadOnlyComposable
        get() = if (isLargeScreen) 48.dp else 16.dp

    val topPadding: Dp = 16.dp

    /** Vertical padding of condensed rows. */
    val condensedPadding: Dp = 8.dp
}
