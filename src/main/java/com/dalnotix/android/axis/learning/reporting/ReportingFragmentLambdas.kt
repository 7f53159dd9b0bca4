/*
 * Holds ten composable lambdas as fields of one object. Two are swipe-refresh indicators drawn in
 * success_800. The other eight are lazy-list item bodies in two identical groups of four, ordered
 * loading, error, no results, error.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoResultsView

/**
 * Shared composable lambdas of [ReportingFragment].
 */
internal object `ComposableSingletons$ReportingFragmentKt1` {
    /**
     * The Dp argument is ignored, so the pull distance that triggers a refresh is always 48.dp,
     * whatever the caller passes.
     */
    internal val `lambda-1` = @Composable { state: SwipeRefreshState, _: Dp -> SwipeRefreshIndicator(state = state, refreshTriggerDistance = 48.dp, contentColor = colorResource(R.color.success_800)) }
    /**
     * This indicator is the same as lambda-1 but is kept as a separate field.
     */
    internal val `lambda-2` = @Composable { state: SwipeRefreshState, _: Dp -> SwipeRefreshIndicator(state = state, refreshTriggerDistance = 48.dp, contentColor = colorResource(R.color.success_800)) }
    /**
     * These item bodies never use their LazyItemScope receiver, so each one only composes its view
     * wherever lazy-list item content is expected.
     */
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = { DisplayLoadingView() }
    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = { UhOhError() }
    internal val `lambda-5`: @Composable LazyItemScope.() -> Unit = { DisplayNoResultsView() }
    internal val `lambda-6`: @Composable LazyItemScope.() -> Unit = { UhOhError() }
    internal val `lambda-7`: @Composable LazyItemScope.() -> Unit = { DisplayLoadingView() }
    internal val `lambda-8`: @Composable LazyItemScope.() -> Unit = { UhOhError() }
    internal val `lambda-9`: @Composable LazyItemScope.() -> Unit = { DisplayNoResultsView() }
    internal val `lambda-10`: @Composable LazyItemScope.() -> Unit = { UhOhError() }
}
