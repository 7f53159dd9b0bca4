/*
 * Keeps reusable composable lambdas for the active-courses screen in one object. There is a
 * Material 3 pull-to-refresh indicator, an Accompanist swipe-refresh indicator, and list-item
 * slots that show a loading, error or empty-list view. Each lambda sits in a mutable field that is
 * paired with a getter. Reassigning a field changes what every later getter call returns. Lambdas
 * 3 to 6 and 7 to 10 follow the same loading, error, empty, error sequence.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView

/**
 * Holds the composable lambdas of the active courses views as singletons,
 * so they are created once and reused.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsMyActiveCoursesViewsKt {
    /**
     * The indicator draws from the state it is handed, so it follows whatever pull progress the
     * caller's state reports.
     */
    @JvmField
    var lambda_1: @Composable (PullToRefreshState) -> Unit = { pullRefreshState ->
        PullToRefreshDefaults.Indicator(state = pullRefreshState)
    }

    /**
     * Returns the field's current value at call time, not the value it held when the object was
     * initialized.
     */
    internal fun getLambda_1(): @Composable (PullToRefreshState) -> Unit = lambda_1

    // The trigger distance handed in by SwipeRefresh is ignored; a fixed 48.dp is used.
    @JvmField
    var lambda_2: @Composable (SwipeRefreshState, Dp) -> Unit = { state, _ ->
        SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = 48.dp,
            contentColor = colorResource(R.color.success_800)
        )
    }

    /**
     * The content colour is read through colorResource, so it follows the app's success_800
     * resource.
     */
    internal fun getLambda_2(): @Composable (SwipeRefreshState, Dp) -> Unit = lambda_2

    /**
     * The LazyItemScope receiver lets this lambda serve as lazy-list item content; the receiver
     * itself is not used.
     */
    @JvmField
    var lambda_3: @Composable LazyItemScope.() -> Unit = {
        DisplayLoadingView()
    }

    internal fun getLambda_3(): @Composable LazyItemScope.() -> Unit = lambda_3

    @JvmField
    var lambda_4: @Composable LazyItemScope.() -> Unit = {
        UhOhError()
    }

    internal fun getLambda_4(): @Composable LazyItemScope.() -> Unit = lambda_4

    /**
     * Shows the active-list empty view, unlike the completed-courses object, which uses
     * DisplayEmptyListView.
     */
    @JvmField
    var lambda_5: @Composable LazyItemScope.() -> Unit = {
        DisplayEmptyActiveListView()
    }

    internal fun getLambda_5(): @Composable LazyItemScope.() -> Unit = lambda_5

    @JvmField
    var lambda_6: @Composable LazyItemScope.() -> Unit = {
        UhOhError()
    }

    internal fun getLambda_6(): @Composable LazyItemScope.() -> Unit = lambda_6

    /**
     * The second sequence renders exactly what lambdas 3 to 6 render.
     */
    @JvmField
    var lambda_7: @Composable LazyItemScope.() -> Unit = {
        DisplayLoadingView()
    }

    internal fun getLambda_7(): @Composable LazyItemScope.() -> Unit = lambda_7

    @JvmField
    var lambda_8: @Composable LazyItemScope.() -> Unit = {
        UhOhError()
    }

    internal fun getLambda_8(): @Composable LazyItemScope.() -> Unit = lambda_8

    @JvmField
    var lambda_9: @Composable LazyItemScope.() -> Unit = {
        DisplayEmptyActiveListView()
    }

    internal fun getLambda_9(): @Composable LazyItemScope.() -> Unit = lambda_9

    @JvmField
    var lambda_10: @Composable LazyItemScope.() -> Unit = {
        UhOhError()
    }

    /**
     * Final getter; like the others, it only reads the field.
     */
    internal fun getLambda_10(): @Composable LazyItemScope.() -> Unit = lambda_10
}
