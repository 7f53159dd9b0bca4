/*
 * Fills a lazy list item with DisplayLoadingView, ignoring the LazyItemScope receiver.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

val TeamDetailsViewsLambda11: @Composable LazyItemScope.() -> Unit = {
    DisplayLoadingView()
}
