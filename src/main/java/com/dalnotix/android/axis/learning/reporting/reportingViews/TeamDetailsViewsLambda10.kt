/*
 * Fills a lazy list item with UhOhError; the LazyItemScope receiver is not used.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalnotix.android.axis.learning.compose.UhOhError

val TeamDetailsViewsLambda10: @Composable LazyItemScope.() -> Unit = {
    UhOhError()
}
