package com.dalnotix.android.axis.learning.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Lays [list] out as rows of [columns] cells, one lazy item a row. Cells share the row width; the
 * last row keeps empty cells so every cell has the same width. [content] gets each item and its
 * index in [list].
 */
fun <T> LazyListScope.itemsInGrid(
    list: List<T>,
    columns: Int,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalSpacerWidth: Dp = 0.dp,
    verticalSpacerHeight: Dp = 0.dp,
    content: @Composable (item: T, index: Int) -> Unit
) {
    val rows = list.chunked(columns.coerceAtLeast(1))
    rows.forEachIndexed { rowIndex, rowItems ->
        item {
            val last = rowIndex == rows.lastIndex
            Row(modifier = if (last) Modifier.padding(contentPadding) else Modifier) {
                for (column in 0 until columns) {
                    if (column > 0) Spacer(Modifier.width(horizontalSpacerWidth))
                    Box(modifier = Modifier.weight(1f)) {
                        rowItems.getOrNull(column)?.let { content(it, rowIndex * columns + column) }
                    }
                }
            }
            if (!last) Spacer(Modifier.height(verticalSpacerHeight))
        }
    }
}
