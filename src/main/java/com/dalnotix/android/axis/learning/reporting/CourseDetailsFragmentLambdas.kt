/*
 * Keeps a single back-arrow icon composable in one object, so every reference reads the same
 * lambda instance.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

/**
 * Shared composable lambdas of [CourseDetailsFragment].
 */
internal object `ComposableSingletons$CourseDetailsFragmentKt1` {
    /**
     * The neutral_900 tint is looked up each time this lambda is composed.
     */
    internal val `lambda-1` = @Composable { Icon(Icons.Default.ArrowBack, contentDescription = "back", tint = colorResource(R.color.neutral_900)) }
}
