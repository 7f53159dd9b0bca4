/*
 * Supplies three row-scoped contents for table-of-contents action buttons. Each one renders its
 * label through TocButtonContent. Only the glossary content places an image before its label, with
 * 8dp of padding on each side.
 */
package com.dalnotix.android.axis

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTocActionButtonsKt {
    /**
     * The RowScope receiver means these lambdas can only be invoked from inside a row scope.
     */
    @JvmField
    var lambda1: @Composable RowScope.() -> Unit = {
        TocButtonContent(stringResource(R.string.live_view))
    }

    /**
     * A null contentDescription makes accessibility services skip the image and rely on the label
     * that follows.
     */
    @JvmField
    var lambda2: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_glossary),
            contentDescription = null,
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        TocButtonContent(stringResource(id = R.string.search_view_glossary))
    }

    @JvmField
    var lambda3: @Composable RowScope.() -> Unit = {
        TocButtonContent(stringResource(id = R.string.search_hint))
    }
}
