/*
 * Holds four lazy-list item lambdas that each draw only SectionSpacer, kept as separate object
 * values so each stays one shared instance.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object HomeScreenSectionViewsSingletons {
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit =
        {
            SectionSpacer()
        }

    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit =
        {
            SectionSpacer()
        }

    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit =
        {
            SectionSpacer()
        }

    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit =
        {
            SectionSpacer()
        }
}
