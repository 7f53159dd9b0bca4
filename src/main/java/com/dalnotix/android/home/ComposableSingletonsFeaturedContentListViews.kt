/*
 * Holds fixed composable lambdas for the featured content list as values of one object, so each is
 * built once and the same instance is handed out on every use. Callers pick them by name: a
 * pull-to-refresh indicator, lazy-list items that show the loading, UhOhError and no-results
 * views, and a one-line title and a back-arrow icon.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoResultsView

object `ComposableSingletons$FeaturedContentListViewsKt` {
    /**
     * The Dp argument is ignored; the indicator always uses a fixed 48.dp size and the success_800
     * colour resource.
     */
    internal val `lambda-1`: @Composable (SwipeRefreshState, Dp) -> Unit =
        { state, _ ->
            SwipeRefreshIndicator(
                state,
                48.dp,
                contentColor = colorResource(R.color.success_800),
            )
        }

    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit =
        {
            DisplayLoadingView()
        }

    /**
     * This and lambda-5 draw the same UhOhError content but are separate instances, so either can
     * be passed where an item is needed.
     */
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit =
        {
            UhOhError()
        }

    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit =
        {
            DisplayNoResultsView()
        }

    internal val `lambda-5`: @Composable LazyItemScope.() -> Unit =
        {
            UhOhError()
        }

    /**
     * The title is held to one line and ends in an ellipsis when it does not fit, so a long
     * featured_content string never wraps.
     */
    internal val `lambda-6`: @Composable () -> Unit =
        {
            Text(
                text = stringResource(R.string.featured_content),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

    /**
     * The content description is a literal rather than a string resource, and the tint is fixed
     * black whatever the theme.
     */
    internal val `lambda-7`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "back",
                tint = Color.Black,
            )
        }
}
