/*
 * Top-level mutable lambda that draws the loading view as a lazy-list item.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@JvmField
var `lambda-2`: @Composable LazyItemScope.() -> Unit =
    {
        DisplayLoadingView()
    }
