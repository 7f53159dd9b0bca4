package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.RowScope

/**
 * The RowScope receiver is never used; the text color is the white color resource.
 */
val TeamDetailsViewsLambda3: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.assign_course),
        color = colorResource(id = R.color.white),
        fontWeight = FontWeight.Bold,
    )
}
