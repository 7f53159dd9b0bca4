/*
 * Draws the assign-course icon tinted with Color.White directly, not with the white color resource
 * that TeamDetailsViewsLambda3 reads, so overrides of that resource do not reach this icon.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R
import androidx.compose.ui.graphics.Color

val TeamDetailsViewsLambda4: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.assign_course_icon),
        contentDescription = stringResource(id = R.string.assign_course_fab_content_desc),
        tint = Color.White,
    )
}
