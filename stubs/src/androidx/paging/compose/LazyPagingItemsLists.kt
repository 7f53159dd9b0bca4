// Stand-in for paging-compose's items/itemsIndexed for LazyPagingItems (gone from the served
// versions): list items drawn from the served LazyPagingItems.
package androidx.paging.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

/**
 * Both forms draw each row by index from the paging items, and a placeholder row is keyed by its
 * bare index.
 */
fun <T : Any> LazyListScope.items(
    items: LazyPagingItems<T>,
    key: ((item: T) -> Any)? = null,
    itemContent: @Composable LazyItemScope.(value: T?) -> Unit
) {
    itemsIndexed(items, if (key == null) null else { _, item -> key(item) }) { _, item -> itemContent(item) }
}

fun <T : Any> LazyListScope.itemsIndexed(
    items: LazyPagingItems<T>,
    key: ((index: Int, item: T) -> Any)? = null,
    itemContent: @Composable LazyItemScope.(index: Int, value: T?) -> Unit
) {
    items(
        count = items.itemCount,
        key = if (key == null) null else { index -> items.peek(index)?.let { key(index, it) } ?: index }
    ) { index -> itemContent(index, items[index]) }
}
