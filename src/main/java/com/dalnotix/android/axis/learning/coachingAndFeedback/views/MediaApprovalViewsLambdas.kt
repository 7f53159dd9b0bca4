/*
 * Supplies the pieces of a manager-approval alert as shared composable lambdas: yes and no button
 * labels, a title, a body text and a preview of the dialog. The labels take a RowScope so they can
 * fill button content slots, while the title and body take no parameter. Text colors come from
 * MaterialTheme, so they follow whichever theme wraps the caller.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

internal object ComposableSingletonsMediaApprovalViewsKt {

    /**
     * Yes is drawn in the theme's primary color.
     */
    internal val lambda_1 = composableLambdaInstance(594762387, false) @Composable { it: RowScope ->
        Text(text = stringResource(R.string.yes), color = MaterialTheme.colors.primary)
    }

    /**
     * No is drawn in onPrimary, which contrasts with a primary-colored fill.
     */
    internal val lambda_2 = composableLambdaInstance(-1111367215, false) @Composable { it: RowScope ->
        Text(text = stringResource(R.string.no), color = MaterialTheme.colors.onPrimary)
    }

    internal val lambda_3 = composableLambdaInstance(430108415, false) @Composable {
        Text(
            text = stringResource(R.string.manager_approval_alert_title),
            color = MaterialTheme.colors.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        )
    }

    /**
     * The body keeps the title's 14sp size and onSurface color and differs only in its Medium
     * weight.
     */
    internal val lambda_4 = composableLambdaInstance(1724527262, false) @Composable {
        Text(
            text = stringResource(R.string.manager_approval_alert_text), color = MaterialTheme.colors.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    // Preview content: the approval dialog shown with no-op callbacks
    internal val lambda_5 = composableLambdaInstance(-230297490, false) @Composable {
        ApprovalAlertDialog(true, {}, {})
    }
}
