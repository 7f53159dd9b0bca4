package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R
import androidx.compose.ui.graphics.Color

/**
 * Plus icon left in its own colours (Color.Unspecified), not tinted white like the assign-course icon.
 */
val TeamDetailsViewsLambda5: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.icon_plus),
        contentDescription = stringResource(id = R.string.assign_course_fab_content_desc),
        tint = Color.Unspecified,
    )
}
