/*
 * Defines four parameterless composable slots for a sign-off status: one that draws nothing, a
 * green check icon, an orange awaiting-approval label and an orange timer icon. The three visible
 * slots each pad their start edge by the margin_8dp dimension, and every resource is read during
 * composition.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

/**
 * Emits no UI, so a caller can fill a slot with it and render nothing.
 */
internal val lambda_1: @Composable () -> Unit = {}

internal val lambda_2: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_check_green),
        contentDescription = stringResource(id = R.string.assignee_detail_checkmark_icon),
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.margin_8dp),
            ),
        tint = colorResource(id = R.color.success_800),
    )
}

/**
 * Shares the orange color resource with lambda_4; the font size is fixed at 14sp rather than taken
 * from a resource.
 */
internal val lambda_3: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.awaiting_approval),
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.margin_8dp),
            ),
        color = colorResource(id = R.color.manager_detail_orange),
        fontSize = 14.sp,
    )
}

internal val lambda_4: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_icon_timer_small),
        contentDescription = stringResource(id = R.string.assignee_detail_checkmark_icon),
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.margin_8dp),
            ),
        tint = colorResource(id = R.color.manager_detail_orange),
    )
}
