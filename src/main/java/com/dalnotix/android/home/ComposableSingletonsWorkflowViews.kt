/*
 * Holds one lazy-list item lambda that draws SectionSpacer, kept as a single shared instance for
 * reuse.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object WorkflowViewsSingletons {
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit =
        {
            SectionSpacer()
        }
}
