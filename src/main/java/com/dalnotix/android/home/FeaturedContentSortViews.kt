/*
 * Draws the sort control for featured content in two forms: a full list of checkable sort options,
 * and a tappable row that shows the current option. On phones, tapping the row calls
 * showSortSettings, so the caller decides where to show the list. On other screens, the row opens
 * a dropdown attached to it. Neither form keeps its own state. The selected option and the
 * expanded flag come in as parameters, and every change goes back out through callbacks.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.FeaturedContentSortOption
import com.dalnotix.android.axis.learning.compose.CheckableMenuOption
import com.dalnotix.android.axis.learning.compose.CheckableOption
import theme.Dimensions

/**
 * Lists every enum value in declaration order and checks the one equal to selectedPosition.
 * Tapping a row only passes that option to onClick, so the check moves only after the caller
 * supplies a new selectedPosition. A divider follows each option, including the last one.
 */
@Composable
fun FeaturedContentSortContent(
    selectedPosition: FeaturedContentSortOption,
    onClick: (FeaturedContentSortOption) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FeaturedContentSortOption.values().forEach { option ->
            CheckableOption(
                sortTypeStringId = option.stringId,
                selected = selectedPosition == option,
                onClick = { onClick(option) },
            )
            Divider(
                thickness = 1.dp,
                color = colorResource(R.color.neutral_300),
            )
        }
    }
}

@Composable
@Preview
fun FeaturedContentSortContentPreview() {
    FeaturedContentSortContent(
        selectedPosition = FeaturedContentSortOption.Newest,
        onClick = {}
    )
}

/**
 * isPhone picks the layout. expanded and onSortMenuStateUpdate are used only when isPhone is
 * false, and showSortSettings only when it is true.
 */
@Composable
fun FeaturedContentSortOrderSetting(
    selectedOption: FeaturedContentSortOption,
    isPhone: Boolean,
    expanded: Boolean,
    deviceConnected: Boolean,
    onSortMenuStateUpdate: (Boolean) -> Unit,
    onSortOptionSelected: (FeaturedContentSortOption) -> Unit,
    showSortSettings: () -> Unit
) {
    if (isPhone) {
        FeaturedContentSortView(
            selectedOption = selectedOption,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimensions.horizontalPadding),
            onClick = showSortSettings,
            deviceConnected = deviceConnected
        )
    } else {
        // Wrapping the row and the menu in one Box places the DropdownMenu relative to the row,
        // starting from its top-start corner.
        Box(
            modifier = Modifier.wrapContentSize(Alignment.TopStart)
        ) {
            FeaturedContentSortView(
                selectedOption = selectedOption,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimensions.horizontalPadding),
                onClick = { onSortMenuStateUpdate(true) },
                deviceConnected = deviceConnected
            )

            // The caller owns expanded. A dismiss request reports false, and the menu stays open
            // until the caller passes expanded as false.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { onSortMenuStateUpdate(false) },
                modifier = Modifier.wrapContentSize(Alignment.TopStart)
            ) {
                Column {
                    // Picking an item reports the option first and then asks to close the menu.
                    // Picking the option that is already selected still calls
                    // onSortOptionSelected.
                    FeaturedContentSortOption.values().forEach { option ->
                        DropdownMenuItem(
                            text = {
                                CheckableMenuOption(
                                    sortTypeStringId = option.stringId,
                                    selected = option == selectedOption,
                                )
                            },
                            onClick = {
                                onSortOptionSelected(option)
                                onSortMenuStateUpdate(false)
                            },
                            contentPadding = PaddingValues(8.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * When deviceConnected is false, clickable is disabled, so taps do nothing, but the row keeps the
 * same colors and gives no visual sign of this.
 */
@Composable
private fun FeaturedContentSortView(
    selectedOption: FeaturedContentSortOption,
    deviceConnected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Padding comes after clickable in the chain, so the 16dp vertical padding falls inside the
    // tap area.
    Row(
        modifier = modifier
            .clickable(enabled = deviceConnected, onClick = onClick)
            .padding(horizontal = 0.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(id = R.string.sort), color = colorResource(
                id = R.color.neutral_900
            ),
            fontWeight = FontWeight.Bold
        )
        // A weight with fill set to false lets the option label use at most the space left beside
        // the fixed label and icon, and shrink to its own width when it is short. A long label is
        // cut to one line with an ellipsis instead of pushing the arrow off the row.
        Text(
            text = stringResource(id = selectedOption.stringId),
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .weight(weight = 1f, fill = false),
            color = colorResource(R.color.action_800),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A null contentDescription makes accessibility services treat the arrow as decorative.
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = null,
            tint = colorResource(R.color.action_800)
        )
    }
}

/**
 * No modifier is passed here, so the row uses the default Modifier and is only as wide as its
 * content.
 */
@Composable
@Preview
fun FeaturedContentSortViewPreview() {
    FeaturedContentSortView(
        selectedOption = FeaturedContentSortOption.Newest,
        deviceConnected = true,
        onClick = {}
    )
}
