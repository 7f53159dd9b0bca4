/*
 * Holds the labels for an approve and deny button pair as composable lambdas, created once when
 * the object initializes and then shared by every caller. Each label reads its text and color from
 * app resources while composing, so it follows the current locale and configuration.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

/**
 * Both lambdas take a RowScope parameter they never use, which makes them fit a Material Button
 * content slot.
 */
internal object ComposableSingletonsApprovalButtonViewsKt {

    // Label of the outlined "deny" button
    internal val lambda_1 = composableLambdaInstance(-792429403, false) @Composable { it: RowScope ->
        Text(
            text = stringResource(R.string.deny),
            color = colorResource(id = R.color.action_800,),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal
        )
    }

    // Label of the "approve" button
    internal val lambda_2 = composableLambdaInstance(2139372071, false) @Composable { it: RowScope ->
        Text(
            text = stringResource(R.string.approve),
            color = colorResource(id = R.color.white,),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal
        )
    }
}
