/*
 * Keeps two row-scoped composable lambdas as object fields so every caller shares one instance;
 * both show the localized open label, one as white medium text at 16 sp, the other upper-cased at
 * 18 sp semibold.
 */
package com.dalnotix.android.axis.learning.fragments.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.toUpperCase

@Suppress("ClassName")
internal object ComposableSingletonsAssessmentViewsKt {
    /**
     * The RowScope receiver means this can only be invoked as row content.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        Text(
            text = stringResource(id = R.string.open),
            color = colorResource(id = R.color.white),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    /**
     * No color is given, so the Text falls back to the surrounding content color, and upper-casing
     * follows the current locale list's case rules.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        Text(
            text =
                stringResource(id = R.string.open).toUpperCase(LocaleList.current),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
