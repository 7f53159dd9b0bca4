package device

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import theme.Dimensions

/**
 * Phone or tablet, read from the current screen width (see [Dimensions.isLargeScreen]).
 */
object DeviceInfo {
    @Composable
    fun isTablet(): Boolean = Dimensions.isLargeScreen

    @Composable
    fun deviceIsPhone(): Boolean = !Dimensions.isLargeScreen

    @Composable
    fun horizontalPadding(): Dp = Dimensions.horizontalPadding
}
