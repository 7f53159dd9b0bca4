package layout

import androidx.compose.runtime.Composable
import theme.Dimensions

/**
 * Grid columns of the home screen: one on a phone, two on a tablet.
 */
object DeviceLayout {
    @Composable
    fun columns(): Int = Dimensions.columnCount

    @Composable
    fun isPhone(): Boolean = !Dimensions.isLargeScreen
}
