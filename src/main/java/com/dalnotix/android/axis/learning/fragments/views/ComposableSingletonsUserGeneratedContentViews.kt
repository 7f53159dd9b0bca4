/*
 * Holds a single keyed composable lambda instance that draws nothing, kept in an object so every
 * caller shares it.
 */
package com.dalnotix.android.axis.learning.fragments.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("ClassName")
internal object ComposableSingletonsUserGeneratedContentViewsKt {
    // Renders nothing.
    internal val lambda_1 =
        composableLambdaInstance(
            key = -2081406240,
            tracked = false,
            block = @Composable {},
        )
}
