/*
 * Wraps three composable blocks with composableLambdaInstance and stores them as object fields, so
 * callers reuse one instance each instead of building new lambdas. The first is row-scoped white
 * confirmation text, the second draws nothing, and the third shows the permissions message. Each
 * carries its own integer key.
 */
package com.dalnotix.android.axis.learning.fragments.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.dalnotix.android.axis.R

@Suppress("ClassName")
internal object ComposableSingletonsMediaAlertViewsKt {
    /**
     * Because the block takes a RowScope receiver, this instance only fits row content slots,
     * unlike the two receiverless blocks below.
     */
    internal val lambda_1 =
        composableLambdaInstance(
            key = 314958576,
            tracked = false,
            block = @Composable fun RowScope.() {
                Text(
                    text = stringResource(id = R.string.tablet_language_ok),
                    color = colorResource(id = R.color.white),
                )
            },
        )

    // Renders nothing.
    internal val lambda_2 =
        composableLambdaInstance(
            key = 117630300,
            tracked = false,
            block = @Composable {},
        )

    /**
     * No color, size or padding is set, so the message renders in the surrounding default text
     * style.
     */
    internal val lambda_3 =
        composableLambdaInstance(
            key = 1828908667,
            tracked = false,
            block = @Composable {
                Text(text = stringResource(id = R.string.permissions_message))
            },
        )
}
