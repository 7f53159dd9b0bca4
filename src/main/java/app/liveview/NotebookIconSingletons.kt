/*
 * Holds one reusable composable lambda that draws the notebook menu icon at 24 by 24 dp, taking
 * its accessibility description from a string resource; callers invoke Content wherever a
 * composable slot is expected.
 */
package app.liveview

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R

object NotebookIconSingletons {
    val Content: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_menu_notebook),
            contentDescription = stringResource(R.string.webreader_notebook_description),
            modifier = Modifier
                .width(24.dp)
                .height(24.dp)
        )
    }
}
