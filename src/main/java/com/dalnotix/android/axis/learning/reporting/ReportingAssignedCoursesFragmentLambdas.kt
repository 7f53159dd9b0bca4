/*
 * Defines a single composable lambda, held by one object, that composes the back-arrow icon with
 * the label back.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

/**
 * Shared composable lambdas of [ReportingAssignedCoursesFragment].
 */
internal object `ComposableSingletons$ReportingAssignedCoursesFragmentKt1` {
    /**
     * Its color is read from the neutral_900 resource whenever it is composed.
     */
    internal val `lambda-1` = @Composable { Icon(Icons.Default.ArrowBack, contentDescription = "back", tint = colorResource(R.color.neutral_900)) }
}
