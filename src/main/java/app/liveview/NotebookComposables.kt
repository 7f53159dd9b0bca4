/*
 * Holds the back icon and the description text for a notebook view as shared lambda values on a
 * singleton object.
 */
package app.liveview

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R

object NotebookComposables {
    val notebookBackLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "back",
            tint = colorResource(id = R.color.neutral_900)
        )
    }
    
    /**
     * With maxLines set to 1, a longer description is clipped to one line, because the Text
     * default overflow clips and adds no ellipsis.
     */
    val notebookDescriptionLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.webreader_notebook_description),
            maxLines = 1
        )
    }
}
