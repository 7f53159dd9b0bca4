package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import com.dalnotix.android.axis.R

/**
 * Displays the "approved" sign off status label
 */
@JvmField
internal val `lambda`: @Composable () -> Unit = {
    val text = stringResource(R.string.approved)
    val color = colorResource(R.color.success_800)
    val fontSize = 14.sp
    Text(
        text = text,
        modifier = Modifier.padding(start = dimensionResource(R.dimen.margin_8dp)),
        color = color,
        fontSize = fontSize
    )
}
