/*
 * Keeps composable content lambdas as values on a single object, so each is created once and every
 * caller shares the same instance. They supply an empty slot, a close icon tinted with the theme's
 * primary color, a hint text centered in a box, and an explore label.
 */
package com.dalnotix.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

object AskDalnotixSingletons {
    internal val placeholderLambda: @Composable () -> Unit = {}
    internal val closeButtonLambda: @Composable () -> Unit = { Icon(Icons.Default.Close, "close", tint = MaterialTheme.colors.primary) }
    internal val hintLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = stringResource(R.string.ask_dalnotix_hint))
            }
        }
    }
    /**
     * Declared with a RowScope receiver so it fits content slots that run inside a row scope, such
     * as a button's content.
     */
    internal val exploreButtonLambda: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.explore), fontSize = 18.sp) }
}
