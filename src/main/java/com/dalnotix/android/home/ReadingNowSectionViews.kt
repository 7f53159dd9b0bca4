package com.dalnotix.android.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalnotix.android.axis.R
import com.dalnotix.android.home.firestoreDatabase.HomeInkdoc

/**
 * One reading-now row: thumbnail, title, favourite toggle and an optional divider. The `enabled`
 * flag gates only the row click. The favourite toggle stays clickable regardless.
 */
@Composable
fun ReadingNowItem(
    imageLoader: ImageLoader,
    showDividerLine: Boolean = true,
    inkDoc: HomeInkdoc,
    imageRequest: ImageRequest,
    enabled: Boolean,
    liveViewEnabled: Boolean,
    onFavoriteClick: (HomeInkdoc) -> Unit,
    onItemClick: (HomeInkdoc, liveViewEnabled: Boolean) -> Unit,
) {
    // One value sets both the row height and the thumbnail size, so the image spans the row
    // height.
    val thumbnailSize = 80.dp
    val sizeMod = Modifier
        .fillMaxWidth()
        .height(thumbnailSize)
        .padding(vertical = 4.dp)

    Row(
        modifier = sizeMod
            .clickable(enabled = enabled) {
                // liveViewEnabled is passed through untouched, so the caller decides how the
                // document opens.
                onItemClick(inkDoc, liveViewEnabled)
            }
    ) {
        Box(modifier = Modifier.padding(end = 16.dp)) {
            // Coil shows the fallback colour when the request's data is null. FillHeight scales
            // the image to the box height.
            AsyncImage(
                model = imageRequest,
                contentDescription = "",
                imageLoader = imageLoader,
                modifier = Modifier.size(thumbnailSize),
                fallback = ColorPainter(colorResource(R.color.home_thumbnail_fallback)),
                contentScale = ContentScale.FillHeight
            )
        }
        // weight(1f) takes the width left after the thumbnail. SpaceBetween keeps the title row at
        // the top and the divider at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Row(modifier = Modifier.fillMaxWidth()) {
                // Weighted so the title gets whatever width the 100dp favourite area leaves.
                // Titles longer than three lines end in an ellipsis.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 16.dp)
                ) {
                    Text(
                        text = inkDoc.title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                // The icon has its own clickable, so a tap on it is handled there rather than by
                // the row's click.
                FavoriteIcon(inkDoc, onFavoriteClick)
            }
            // Callers decide this per item, for example via shouldShowDividerLine.
            if (showDividerLine) {
                HorizontalDividerLine(paddingValues = PaddingValues(end = 8.dp))
            }
        }
    }
}

/**
 * Fixed 100dp slot with the heart pushed to the right edge. It is always enabled, even when the
 * row itself is disabled.
 */
@Composable
private fun FavoriteIcon(
    inkDoc: HomeInkdoc,
    onFavoriteClick: (HomeInkdoc) -> Unit
) {
    Row(
        modifier = Modifier
            .width(100.dp)
            .padding(end = 8.dp),
        horizontalArrangement = Arrangement.End
    ) {
        Box(
            modifier = Modifier.clickable(enabled = true, onClick = {
                onFavoriteClick(inkDoc)
            })
        ) {
            // The icon reflects inkDoc.isFavorite only. It changes after a tap only once the
            // caller supplies an updated document.
            Image(
                imageVector = ImageVector.vectorResource(
                    if (inkDoc.isFavorite) R.drawable.ic_fav_filled else R.drawable.ic_fav_empty
                ),
                contentDescription = "",
            )
        }
    }
}

/**
 * Checks if the current item is the second last element in a two-column list layout.
 *
 * This function is useful for determining whether to display divider lines between items
 * in a two-column grid layout. The divider should not appear after the second-to-last
 * item when the list has an even number of items arranged in two columns.
 *
 * @param columnNumber The number of columns in the layout
 * @param totalItem The total number of items in the list
 * @param currentItemIndex The index of the current item (0-based)
 * @return `true` if the current item is the second-to-last item in a two-column even-numbered list,
 *         `false` otherwise
 *
 * Example usage:
 * ```kotlin
 * // In a 2-column grid with 4 items (indices 0-3)
 * // Returns true for index 2 (second-to-last)
 * isSecondLastItemInTwoColumnList(2, 4, 2) // true
 *
 * // Returns false for other indices
 * isSecondLastItemInTwoColumnList(2, 4, 3) // false (last item)
 * isSecondLastItemInTwoColumnList(2, 4, 1) // false (not second-to-last)
 *
 * // Single column layout always returns false
 * isSecondLastItemInTwoColumnList(1, 4, 2) // false
 * ```
 */
private fun isSecondLastItemInTwoColumnList(
    columnNumber: Int,
    totalItem: Int,
    currentItemIndex: Int
) = columnNumber == 2 &&
        totalItem % 2 == 0 &&
        currentItemIndex == totalItem - 2

/**
 * Determines whether a divider line should be displayed between items in a grid layout.
 *
 * This function helps control the visibility of divider lines in different grid configurations:
 * - Never shows divider after the last item
 * - In two-column layout with even items: avoids showing divider after second-to-last item
 * - Shows divider between items in all other cases
 *
 * @param columnNumber The number of columns in the layout
 * @param totalItem The total number of items in the list
 * @param currentItemIndex The index of the current item (0-based)
 * @return Boolean indicating whether a divider should be shown after the current item
 *
 * Example usage:
 * ```kotlin
 * // Two-column grid with 4 items (indices 0-3)
 * shouldShowDividerLine(2, 4, 0) // true
 * shouldShowDividerLine(2, 4, 1) // true
 * shouldShowDividerLine(2, 4, 2) // false - second-to-last item in two-column layout
 * shouldShowDividerLine(2, 4, 3) // false - last item
 *
 * // Single-column layout
 * shouldShowDividerLine(1, 4, 0) // true
 * shouldShowDividerLine(1, 4, 3) // false - last item
 * ```
 */
fun shouldShowDividerLine(
    columnNumber: Int,
    totalItem: Int,
    currentItemIndex: Int
) = currentItemIndex != totalItem - 1 && //exclude last item
        !isSecondLastItemInTwoColumnList( //exclude second last item in 2 column grid
            columnNumber = columnNumber,
            totalItem = totalItem,
            currentItemIndex = currentItemIndex
        )
