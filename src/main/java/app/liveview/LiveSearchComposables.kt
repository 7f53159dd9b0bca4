/*
 * Holds Compose content slots for a search screen as lambda values on a singleton object, so each
 * caller reuses one lambda instance rather than building a new one on every recomposition. Strings
 * and theme values are read inside each lambda, so they resolve at composition time.
 */
package app.liveview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R

object LiveSearchComposables {
    val searchCancelLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.cancel),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
    
    /**
     * The LazyItemScope receiver fits this lambda to item content in a lazy list, and the
     * full-width column centres the message horizontally in that row.
     */
    val noResultsItemLambda: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.search_no_results),
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
    
    /**
     * Passes the fixed item string "term" and an empty reset callback.
     */
    val searchTermLambda: @Composable () -> Unit = {
        GlossaryItemTopBar(item = "term", onResetSearchType = {})
    }
}
