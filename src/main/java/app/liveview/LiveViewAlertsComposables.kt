/*
 * Provides the text slots for a download alert as lambda values on a singleton object, so each
 * slot is one shared instance. Labels come from string resources that resolve at composition time.
 */
package app.liveview

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R

object LiveViewAlertsComposables {
    /**
     * The RowScope receiver matches a Material3 button's content slot, which lays its children out
     * in a row.
     */
    val downloadButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.chapter_download)
        )
    }
    
    val alertCancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.cancel)
        )
    }
    
    val downloadTextLambda: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.chapter_download))
    }
    
    val offlineMessageLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.offline_download_message),
            color = colorResource(id = R.color.neutral_900)
        )
    }
}
