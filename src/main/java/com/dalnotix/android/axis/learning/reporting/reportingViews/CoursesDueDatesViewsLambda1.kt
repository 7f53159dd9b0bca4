package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.dalnotix.android.axis.R

// Pull-to-refresh indicator; the trigger distance passed in by the caller is ignored.
@JvmField
var `lambda-1`: @Composable (SwipeRefreshState, Dp) -> Unit =
    { state, _ ->
        SwipeRefreshIndicator(
            state,
            48.dp,
            contentColor = colorResource(R.color.success_800)
        )
    }
