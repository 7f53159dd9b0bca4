package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R
import j2.p_2
import w.a0_2

/**
 * The a0_2 receiver is never used; the text color is the white color resource.
 */
val TeamDetailsViewsLambda3: @Composable a0_2.() -> Unit = {
    Text(
        text = stringResource(id = R.string.assign_course),
        color = colorResource(id = R.color.white),
        fontWeight = p_2.b.a(),
    )
}
