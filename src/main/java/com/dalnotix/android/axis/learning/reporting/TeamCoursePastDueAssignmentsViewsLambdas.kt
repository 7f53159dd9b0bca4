/*
 * Holds one swipe-refresh indicator in success_800 and four lazy-list item bodies, ordered
 * loading, error, no results, error, each created once with the object.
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
 * Shared composable lambdas of the team course past due assignments views.
 */
internal object `ComposableSingletons$TeamCoursePastDueAssignmentsViewsKt1` {
    /**
     * Whatever Dp the caller supplies is dropped, so a refresh fires after a fixed 48.dp pull.
     */
    internal val `lambda-1` = @Composable { state: SwipeRefreshState, _: Dp -> SwipeRefreshIndicator(state = state, refreshTriggerDistance = 48.dp, contentColor = colorResource(R.color.success_800)) }
    /**
     * Each item body ignores its LazyItemScope receiver and only composes the named view, so it
     * fits where a lazy list expects item content.
     */
    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = { DisplayLoadingView() }
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = { UhOhError() }
    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = { DisplayNoResultsView() }
    internal val `lambda-5`: @Composable LazyItemScope.() -> Unit = { UhOhError() }
}
