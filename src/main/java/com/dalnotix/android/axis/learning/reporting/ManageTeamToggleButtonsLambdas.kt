package com.dalnotix.android.axis.learning.reporting

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R

/**
 * Shared composable lambdas of the manage team toggle buttons.
 */
internal object `ComposableSingletons$ManageTeamToggleButtonsKt1` {
    /**
     * The Dp parameter is never read, so a refresh always triggers after a 48.dp pull, drawn in
     * dalnotix_4_viridian.
     */
    internal val `lambda-1` = @Composable { state: SwipeRefreshState, _: Dp -> SwipeRefreshIndicator(state = state, refreshTriggerDistance = 48.dp, contentColor = colorResource(R.color.dalnotix_4_viridian)) }
}
