/*
 * Holds composable lambdas that draw a pull-to-refresh indicator and the loading, error and
 * empty-result items of a lazy list. They form two identical groups, lambda-1 to lambda-5 and
 * lambda-6 to lambda-10, each an indicator followed by loading, error, no-results and error items.
 * Being vars, any of them can be reassigned, and later reads see the new value.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.UhOhError

/**
 * A single object, so each lambda is built once, on first access, and shared by every caller.
 */
internal object `ComposableSingletons$CourseDetailsViewsKt1` {

    // Pull-to-refresh indicator; the trigger distance passed in by the caller is ignored.
    internal var `lambda-1`: @Composable (SwipeRefreshState, Dp) -> Unit =
        { state, _ ->
            SwipeRefreshIndicator(
                state,
                48.dp,
                contentColor = colorResource(R.color.success_800)
            )
        }

    /**
     * Item body shown while data loads; the LazyItemScope receiver goes unused.
     */
    internal var `lambda-2`: @Composable LazyItemScope.() -> Unit =
        {
            DisplayLoadingView()
        }

    internal var `lambda-3`: @Composable LazyItemScope.() -> Unit =
        {
            UhOhError()
        }

    /**
     * Item body for a result set with nothing to show.
     */
    internal var `lambda-4`: @Composable LazyItemScope.() -> Unit =
        {
            DisplayNoResultsView()
        }

    internal var `lambda-5`: @Composable LazyItemScope.() -> Unit =
        {
            UhOhError()
        }

    // Pull-to-refresh indicator; the trigger distance passed in by the caller is ignored.
    internal var `lambda-6`: @Composable (SwipeRefreshState, Dp) -> Unit =
        { state, _ ->
            SwipeRefreshIndicator(
                state,
                48.dp,
                contentColor = colorResource(R.color.success_800)
            )
        }

    internal var `lambda-7`: @Composable LazyItemScope.() -> Unit =
        {
            DisplayLoadingView()
        }

    internal var `lambda-8`: @Composable LazyItemScope.() -> Unit =
        {
            UhOhError()
        }

    internal var `lambda-9`: @Composable LazyItemScope.() -> Unit =
        {
            DisplayNoResultsView()
        }

    /**
     * Same error item as lambda-8, closing the second group.
     */
    internal var `lambda-10`: @Composable LazyItemScope.() -> Unit =
        {
            UhOhError()
        }
}
