/*
 * Builds the live view notebook screen in Compose. LiveViewNotebookScreen chooses a view from the
 * network state, and once the state is loaded it passes the list to DateSortedNotebookResultList,
 * which draws one NotebookDateSection per day inside a scrolling column. The scroll state is
 * remembered in the screen and handed down. Note clicks carry the exhibit and note ids up through
 * both functions unchanged. A separate toolbar button opens the notebook.
 */
package app.liveview

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView

/**
 * The button shows the icon from NotebookIconSingletons.Content. Clicks do nothing while enabled
 * is false.
 */
@Composable
fun TopAppBarNotebookActionButton(enabled: Boolean, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        enabled = enabled,
        content = NotebookIconSingletons.Content,
    )
}

/**
 * The caller supplies the scroll state, so the caller owns the scroll position and can keep or
 * reset it.
 */
@Composable
fun DateSortedNotebookResultList(
    list: List<NotebookDayData>?,
    state: ScrollState,
    modifier: Modifier = Modifier,
    onNotebookItemClick: (exhibitId: String, noteId: String) -> Unit,
) {
    Column(
        modifier = modifier.verticalScroll(state),
    ) {
        // A null list shows nothing; only a loaded, empty list shows the message
        if (list != null && list.isEmpty()) {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = stringResource(id = R.string.empty_notebook_message),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        } else {
            // Days are drawn in the order the list already has, so any date ordering must come
            // from the caller. A null list draws nothing at all.
            list?.forEach { day ->
                NotebookDateSection(day, onNotebookItemClick = onNotebookItemClick)
            }
        }
    }
}


@Composable
fun LiveViewNotebookScreen(
    modifier: Modifier = Modifier,
    list: List<NotebookDayData>?,
    networkState: NetworkState?,
    onNotebookItemClick: (exhibitId: String, noteId: String) -> Unit,
) {
    // This is remembered before the branch, so the position persists while this screen stays
    // composed, even when the state switches between loading and loaded.
    val state = rememberScrollState()
    if (networkState == NetworkState.LOADED) {
        // Margins from dimension resources are added after the caller's modifier, so they apply
        // inside any padding the caller set.
        DateSortedNotebookResultList(
            list = list,
            state = state,
            modifier = modifier.padding(horizontal = dimensionResource(id = R.dimen.notebook_horizontal_margin),
                vertical = dimensionResource(id = R.dimen.notebook_vertical_margin)),
            onNotebookItemClick = onNotebookItemClick,
        )
    } else if (networkState == NetworkState.LOADING) {
        DisplayLoadingView()
    } else if (networkState == NetworkState.error(networkState?.msg)) {
        UhOhError()
    }
}
