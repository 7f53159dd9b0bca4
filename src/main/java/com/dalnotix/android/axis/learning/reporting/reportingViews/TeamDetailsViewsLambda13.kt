/*
 * Fills a lazy list item with DisplayNoResultsView, ignoring the LazyItemScope receiver.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

val TeamDetailsViewsLambda13: @Composable LazyItemScope.() -> Unit = {
    DisplayNoResultsView()
}
