/*
 * Builds segmented toggle controls in Compose: a string-array resource becomes a row of outlined
 * buttons, one per entry, and the entry at the selected index is filled dark. The three Display
 * wrappers pass an enum's ordinal as that index and add shared padding. ToggleButtons emits one
 * ToggleItem per entry, and SubcomposeRow measures those items together so they share one height
 * and a common width before it centres them. Selection state is not held here: a tap only reports
 * its index through the callback, and the caller must pass a new selected value back for the
 * highlight to move.
 */
package com.dalnotix.android.axis.learning

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.ReadStatus
import theme.Dimensions
import kotlin.math.max
import kotlin.math.min

/**
 * Read as a percentage of the shape's shorter side, so 50 turns the outer ends of a 40dp button
 * into semicircles.
 */
private const val TOGGLE_BUTTON_CORNER_RADIUS = 50

@Composable
fun DisplayMyCoursesToggleButtons(
    selectedType: MyCoursesFilterState,
    onToggleStateChange: (Int) -> Unit
) {
    // The ordinal picks which array entry is highlighted, and a tap reports a bare index, so the
    // declaration order of MyCoursesFilterState has to match the entry order of
    // my_course_toggle_values.
    ToggleButtons(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimensions.horizontalPadding,
                top = 34.dp,
                end = Dimensions.horizontalPadding,
                bottom = 16.dp
            ),
        arrayId = R.array.my_course_toggle_values,
        selectedIndex = selectedType.ordinal,
        onItemSelection = onToggleStateChange
    )
}

@Composable
fun DisplayTeamDetailsToggleButtons(
    selectedIndex: TeamDetailsReportType,
    onToggleStateChange: (Int) -> Unit
) {
    // Same pairing of ordinal and index, here with team_details_toggle_values; the parameter holds
    // a TeamDetailsReportType despite its name.
    ToggleButtons(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimensions.horizontalPadding,
                top = 34.dp,
                end = Dimensions.horizontalPadding,
                bottom = 16.dp
            ),
        arrayId = R.array.team_details_toggle_values,
        selectedIndex = selectedIndex.ordinal,
        onItemSelection = onToggleStateChange
    )

}

@Composable
fun DisplayUpdatesToggleButtons(
    selectedType: ReadStatus,
    onToggleStateChange: (Int) -> Unit
) {
    // ReadStatus ordinals index alerts_toggle_values in the same way.
    ToggleButtons(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimensions.horizontalPadding,
                top = 34.dp,
                end = Dimensions.horizontalPadding,
                bottom = 16.dp
            ),
        arrayId = R.array.alerts_toggle_values,
        selectedIndex = selectedType.ordinal,
        onItemSelection = onToggleStateChange
    )
}

@Composable
fun SubcomposeRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Subcomposition lets each child be asked for its intrinsic sizes before any child is
    // measured, which is what lets the items share a height and width.
    SubcomposeLayout(modifier) { constraints ->
        val tabRowWidth = constraints.maxWidth

        val measurables = subcompose(null, content)

        // Equal share of the row as a starting width, for example 300px over 3 items gives 100px
        // each.
        var tabWidth = tabRowWidth / measurables.size

        // Measure the height of the largest item
        val tabHeight = measurables.fold(0) { max, tab ->
            max(tab.maxIntrinsicHeight(tabWidth), max)
        }

        // Get the sum and the largest of the min intrinsic widths, and each item's max intrinsic width
        // capped by the largest min intrinsic width of the items before it
        val (sumMinIntrinsicWidths, maxMinIntrinsicWidth, totalMinIntrinsicWidthMinimum) = measurables.fold(
            Triple(0, 0, 0)
        ) { acc, tab ->
            val (sum, maxMin, _) = acc
            val tabMinIntrinsicWidth = tab.minIntrinsicWidth(tabHeight)
            val tabMaxIntrinsicWidth = tab.maxIntrinsicWidth(tabHeight)

            // For the first item maxMin is still 0, so this gives 0. Each step drops the previous
            // third value, so only the last item's capped max width survives the fold.
            val nextMaxMax = min(tabMaxIntrinsicWidth, maxMin)
            val nextMaxMin = max(tabMinIntrinsicWidth, maxMin)
            Triple(sum + tabMinIntrinsicWidth, nextMaxMin, nextMaxMax)
        }

        // If the sum of min intrinsic widths is smaller than the total available row width,
        // widen the tabs to at least the largest min intrinsic width
        if (sumMinIntrinsicWidths < tabRowWidth) {
            // Example: a 300px row with an equal share of 100px and min widths of 60, 120 and 80
            // gives a sum of 260, which is below 300, so every item gets 120px and the total of
            // 360 then exceeds the row.
            tabWidth = max(tabWidth, maxMinIntrinsicWidth)
        }

        // Never larger than tabWidth, so the lower bound in the copied constraints cannot pass the
        // upper bound.
        val minWidth = min(totalMinIntrinsicWidthMinimum, tabWidth)

        val tabPlaceables = measurables.map {
            // Height is pinned to the tallest item so all buttons line up, while the width may
            // settle anywhere between minWidth and tabWidth.
            it.measure(
                constraints.copy(
                    minWidth = minWidth,
                    maxWidth = tabWidth,
                    minHeight = tabHeight,
                    maxHeight = tabHeight
                )
            )
        }

        val tabPlaceablesWidth = tabPlaceables.sumOf { it.width }

        layout(
            width = tabRowWidth,
            height = tabHeight,
        ) {
            // Place tabs in center of row
            var tabXTracker = (tabRowWidth - tabPlaceablesWidth) / 2

            // In the example above, (300 - 360) / 2 gives a start of -30, so a row wider than the
            // space overflows evenly on both sides; placeRelative mirrors x in right-to-left
            // layouts.
            tabPlaceables.forEach {
                it.placeRelative(
                    x = tabXTracker,
                    y = 0,
                )
                // Items are placed edge to edge here; the visible overlap comes from each item's
                // own offset.
                tabXTracker += it.width
            }
        }
    }
}


@Composable
fun ToggleButtons(
    modifier: Modifier,
    arrayId: Int,
    selectedIndex: Int = 0,
    onItemSelection: (Int) -> Unit
) {
    // The number of entries sets the number of buttons.
    val items = stringArrayResource(id = arrayId)

    SubcomposeRow(modifier) {
        // Only the index is used, because each item gets the whole array so it can read its own
        // label and tell whether it is first or last.
        items.forEachIndexed { itemIndex, _ ->
            ToggleItem(
                items = items,
                index = itemIndex,
                selectedIndex = selectedIndex,
                onItemSelection = onItemSelection
            )
        }
    }
}

@Preview
@Composable
fun ToggleButtonsPreview() {
    // Uses the same padding as the Display wrappers so the preview matches their spacing.
    val modifier = Modifier
        .fillMaxWidth()
        .padding(
            start = Dimensions.horizontalPadding,
            top = 34.dp,
            end = Dimensions.horizontalPadding,
            bottom = 16.dp
        )
    Column {
        ToggleButtons(
            modifier = modifier,
            arrayId = R.array.manage_teams_toggle_values,
            selectedIndex = 0,
            onItemSelection = {}
        )
        ToggleButtons(
            modifier = modifier,
            arrayId = R.array.my_course_toggle_values,
            selectedIndex = 0,
            onItemSelection = {}
        )
        ToggleButtons(
            modifier = modifier,
            arrayId = R.array.team_details_toggle_values,
            selectedIndex = 0,
            onItemSelection = {}
        )
        ToggleButtons(
            modifier = modifier,
            arrayId = R.array.alerts_toggle_values,
            selectedIndex = 0,
            onItemSelection = {}
        )
    }
}

@Composable
fun ToggleItem(
    items: Array<String>,
    index: Int,
    selectedIndex: Int,
    onItemSelection: (Int) -> Unit
) {
    val modifier: Modifier
    val itemIndex = index

    // Both branches give the same result for index 0. Item n moves left by n dp so its 1dp border
    // covers its neighbour's, for example item 2 shifts by 2dp, and the selected item's zIndex of
    // 1 draws its border above the overlapping ones.
    if (itemIndex == 0) {
        modifier = Modifier
            .height(40.dp)
            .offset(x = 0.dp, y = 0.dp)
            .zIndex(if (selectedIndex == itemIndex) 1f else 0f)
    } else {
        modifier = Modifier
            .height(40.dp)
            .offset(x = (itemIndex * -1).dp, y = 0.dp)
            .zIndex(if (selectedIndex == itemIndex) 1f else 0f)
    }
    val shape = getItemShape(itemIndex, items.size)

    // The border colour matches the selected fill, so a selected button shows no separate outline.
    val borderStroke = BorderStroke(1.dp, colorResource(id = R.color.neutral_900))

    // Selected items get a dark fill with white text (set in Text below); the others get the gated
    // background with dark text.
    val buttonColors = ButtonDefaults.outlinedButtonColors(
        containerColor = colorResource(id = if (selectedIndex == index) R.color.neutral_900 else R.color.gated_background)
    )

    // Keyed on the callback and the index, so the same click lambda is reused across
    // recompositions until either of them changes.
    val onClick = remember(onItemSelection, itemIndex) {
        { onItemSelection(itemIndex) }
    }

    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = buttonColors,
        border = borderStroke
    ) {
        // Kept to one line with an ellipsis, so a long label is cut off rather than making that
        // button taller than its 40dp.
        Text(
            items[itemIndex],
            color = colorResource(id = if (selectedIndex == index) R.color.white else R.color.neutral_900),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

private fun getItemShape(index: Int, totalItems: Int): RoundedCornerShape {
    val first = RoundedCornerShape(
        topStartPercent = TOGGLE_BUTTON_CORNER_RADIUS,
        topEndPercent = 0,
        bottomEndPercent = 0,
        bottomStartPercent = TOGGLE_BUTTON_CORNER_RADIUS
    )

    val last = RoundedCornerShape(
        topStartPercent = 0,
        topEndPercent = TOGGLE_BUTTON_CORNER_RADIUS,
        bottomEndPercent = TOGGLE_BUTTON_CORNER_RADIUS,
        bottomStartPercent = 0
    )

    val center = RoundedCornerShape(percent = 0)

    // The check for 0 comes first, so an array with a single entry gets the shape rounded only on
    // its start side, and the middle items stay square.
    val shape = when (index) {
        0 -> first
        totalItems - 1 -> last
        else -> center
    }

    return shape
}
