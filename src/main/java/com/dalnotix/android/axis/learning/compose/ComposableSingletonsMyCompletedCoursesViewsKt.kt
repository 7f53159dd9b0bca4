/*
 * Keeps the composable lambdas for the completed-courses screen in one object. It holds one
 * pull-to-refresh indicator bound to the caller's state, then list-item slots for loading, error,
 * empty and a second error view. Each slot is a mutable field that callers read through its
 * getter.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView

/**
 * Holds the composable lambdas of the completed courses views as singletons,
 * so they are created once and reused.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsMyCompletedCoursesViewsKt {
    /**
     * The indicator gets the caller's PullToRefreshState unchanged.
     */
    @JvmField
    var lambda_1: @Composable (PullToRefreshState) -> Unit = { pullRefreshState ->
        PullToRefreshDefaults.Indicator(state = pullRefreshState)
    }

    internal fun getLambda_1(): @Composable (PullToRefreshState) -> Unit = lambda_1

    @JvmField
    var lambda_2: @Composable LazyItemScope.() -> Unit = {
        DisplayLoadingView()
    }

    internal fun getLambda_2(): @Composable LazyItemScope.() -> Unit = lambda_2

    @JvmField
    var lambda_3: @Composable LazyItemScope.() -> Unit = {
        UhOhError()
    }

    internal fun getLambda_3(): @Composable LazyItemScope.() -> Unit = lambda_3

    /**
     * The empty slot uses DisplayEmptyListView, the general empty view, not the active-list one.
     */
    @JvmField
    var lambda_4: @Composable LazyItemScope.() -> Unit = {
        DisplayEmptyListView()
    }

    internal fun getLambda_4(): @Composable LazyItemScope.() -> Unit = lambda_4

    @JvmField
    var lambda_5: @Composable LazyItemScope.() -> Unit = {
        UhOhError()
    }

    /**
     * Returns the current field value, so reassigning lambda_5 changes what this returns.
     */
    internal fun getLambda_5(): @Composable LazyItemScope.() -> Unit = lambda_5
}
