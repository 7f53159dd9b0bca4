/*
 * Stores a back-arrow icon composable as the only field of an object, so the lambda is created
 * once and reused.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

/**
 * Shared composable lambdas of [DueDatesForTeamCourseFragment].
 */
internal object `ComposableSingletons$DueDatesForTeamCourseFragmentKt1` {
    /**
     * The neutral_900 tint is resolved on each composition.
     */
    internal val `lambda-1` = @Composable { Icon(Icons.Default.ArrowBack, contentDescription = "back", tint = colorResource(R.color.neutral_900)) }
}
