/*
 * Supplies one composable lambda that renders the filled ArrowBack icon tinted neutral_900.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

/**
 * Shared composable lambdas of [LearnerDetailsFragment].
 */
internal object `ComposableSingletons$LearnerDetailsFragmentKt1` {
    /**
     * The lambda takes no parameters, so every caller gets the same icon, label and tint.
     */
    internal val `lambda-1` = @Composable { Icon(Icons.Default.ArrowBack, contentDescription = "back", tint = colorResource(R.color.neutral_900)) }
}
