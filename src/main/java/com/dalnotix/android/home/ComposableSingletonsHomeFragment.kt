package com.dalnotix.android.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R

object `ComposableSingletons$HomeFragmentKt` {
    /**
     * The Dp argument is ignored. The refresh indicator always uses 48.dp, matching the featured
     * content list.
     */
    internal val `lambda-1`: @Composable (SwipeRefreshState, Dp) -> Unit =
        { state, _ ->
            SwipeRefreshIndicator(
                state,
                48.dp,
                // The contentColor of the indicator is set to a specific color from the app's resources.
                contentColor = colorResource(R.color.success_800),
            )
        }
}
