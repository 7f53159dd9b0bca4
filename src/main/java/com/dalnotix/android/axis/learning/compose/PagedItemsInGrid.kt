package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

/**
 * Lays the paged items from [startIndex] on out as rows of [columns] cells, one lazy item a row.
 * Reading an item through [lazyPagingItems] lets the pager load further pages. [content] gets the
 * item (null while its page loads) and its index counted from [startIndex].
 */
fun <T : Any> LazyListScope.itemsInGrid(
    lazyPagingItems: LazyPagingItems<T>,
    columns: Int,
    startIndex: Int = 0,
    horizontalSpacerWidth: Dp = 0.dp,
    content: @Composable (item: T?, index: Int) -> Unit
) {
    val count = lazyPagingItems.itemCount - startIndex
    val cells = columns.coerceAtLeast(1)
    for (rowStart in 0 until count step cells) {
        item {
            Row {
                for (column in 0 until cells) {
                    if (column > 0) Spacer(Modifier.width(horizontalSpacerWidth))
                    Box(modifier = Modifier.weight(1f)) {
                        val index = rowStart + column
                        if (index < count) content(lazyPagingItems[startIndex + index], index)
                    }
                }
            }
        }
    }
}
