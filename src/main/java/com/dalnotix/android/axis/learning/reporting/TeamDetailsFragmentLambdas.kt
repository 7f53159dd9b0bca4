/*
 * Holds two composable lambdas, a one-line title and a back-arrow icon, both drawn in neutral_900.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.dalnotix.android.axis.R

/**
 * Shared composable lambdas of [TeamDetailsFragment].
 */
internal object `ComposableSingletons$TeamDetailsFragmentKt1` {
    /**
     * maxLines = 1 with Ellipsis cuts a long team_details string to a single line ending in an
     * ellipsis instead of wrapping it.
     */
    internal val `lambda-1` = @Composable { Text(stringResource(R.string.team_details), color = colorResource(R.color.neutral_900), overflow = TextOverflow.Ellipsis, maxLines = 1) }
    internal val `lambda-2` = @Composable { Icon(Icons.Default.ArrowBack, contentDescription = "back", tint = colorResource(R.color.neutral_900)) }
}
