/*
 * Holds composable lambdas that are built once, when their enclosing object is first loaded, so
 * every use shares one instance instead of allocating a new lambda on each recomposition. They
 * fill the slots of swipe-refresh indicators, lazy-list items and animated-visibility content.
 * Each refresh indicator discards the Dp it receives and uses a fixed 48.dp trigger distance with
 * the success_800 tint. The list-item lambdas show loading, error or no-results states.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.UhOhError

internal object ComposableSingletons {
    internal object LearnerDetailsViewsKt1 {
        // Pull-to-refresh indicator tinted with the success colour
        internal val lambda_1: @Composable (SwipeRefreshState, Dp) -> Unit = { state, _ ->
            val size = 48.dp
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = size, contentColor = colorResource(R.color.success_800))
        }
        /**
         * Lazy-list item that shows the loading state; lambda_3 and lambda_5 below both render the
         * same error view.
         */
        internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
            DisplayLoadingView()
        }
        internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
            UhOhError()
        }
        internal val lambda_4: @Composable LazyItemScope.() -> Unit = {
            DisplayNoResultsView()
        }
        internal val lambda_5: @Composable LazyItemScope.() -> Unit = {
            UhOhError()
        }
    }
    internal object CoursesDueDatesViewsKt1 {
        /**
         * Same indicator as in LearnerDetailsViewsKt1: the incoming Dp argument is ignored in
         * favour of a fixed 48.dp.
         */
        internal val lambda_1: @Composable (SwipeRefreshState, Dp) -> Unit = { state, _ ->
            val size = 48.dp
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = size, contentColor = colorResource(R.color.success_800))
        }
        internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
            DisplayLoadingView()
        }
        internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
            UhOhError()
        }
        internal val lambda_4: @Composable LazyItemScope.() -> Unit = {
            DisplayNoResultsView()
        }
        internal val lambda_5: @Composable LazyItemScope.() -> Unit = {
            UhOhError()
        }
        /**
         * The body is empty, so this slot renders nothing.
         */
        internal val lambda_6: @Composable () -> Unit = {
        }
    }
    internal object NoInternetBannerKt1 {
        /**
         * Both lambdas here render the same banner inside an AnimatedVisibility scope.
         */
        internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
            NoInternetBannerView()
        }
        internal val lambda_2: @Composable AnimatedVisibilityScope.() -> Unit = {
            NoInternetBannerView()
        }
    }
}
