/*
 * Supplies a swipe-to-refresh indicator identical to TeamDetailsViewsLambda1, with the success_800
 * color and a fixed 48.dp trigger distance.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R

/**
 * The caller's Dp argument is dropped, so only the 48.dp literal sets the distance the indicator
 * measures pull progress against.
 */
val TeamDetailsViewsLambda6: @Composable (SwipeRefreshState, Dp) -> Unit = { state, _ ->
    SwipeRefreshIndicator(
        state = state,
        refreshTriggerDistance = 48.dp,
        contentColor = colorResource(id = R.color.success_800),
    )
}
