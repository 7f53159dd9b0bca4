/*
 * Supplies three composable lambdas for a table-of-contents screen's bar: a back arrow, a bold
 * title and a clear icon. Both icons use the primary theme colour and pass through
 * Modifier.mirror().
 */
package com.dalnotix.android

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dalnotix.android.axis.R

object LiveTocComposables {
    /**
     * Despite its name, this draws a visible back-arrow icon rather than an empty placeholder.
     */
    val placeholderContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "back",
            modifier = Modifier.mirror(),
            tint = colorResource(R.color.theme_color_primary)
        )
    }
    /**
     * Limited to one line, so a long localized title is cut off instead of making the bar taller.
     */
    val tableOfContentsContent: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.book_home_table_of_contents),
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
    /**
     * Draws the Clear icon, which accessibility services announce as "back", matching the arrow
     * above.
     */
    val backButtonContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "back",
            modifier = Modifier.mirror(),
            tint = colorResource(R.color.theme_color_primary)
        )
    }
}
