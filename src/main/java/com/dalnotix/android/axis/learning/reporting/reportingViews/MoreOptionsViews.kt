/*
 * Renders a vertical-dots overflow button for reporting screens and, on non-phone layouts, a
 * dropdown of manager actions anchored to it. MoreOptionsSetting does not keep the open state
 * itself. The caller passes expanded in and gets open or close requests through onMoreMenuClicked,
 * so the caller must feed the new value back in. Each menu row is drawn by MoreOptionsView, which
 * takes its label from a string resource id looked up in the chosen option map. The preview
 * functions call these composables with fixed arguments and no-op callbacks.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption
import com.dalnotix.android.axis.learning.reporting.MoreOptions
import com.dalnotix.android.axis.learning.reporting.MoreOptionsWithMarkComplete

/**
 * Exercises the phone path, where only the icon is drawn and shouldShowMarkComplete has no effect.
 */
@Composable
fun MoreOptionSettingWithMarkCompletePreview() {
    MoreOptionsSetting(
        isPhone = true,
        expanded = false,
        enabled = true,
        onMoreMenuClicked = { },
        onMoreOptionClick = { },
        shouldShowMarkComplete = true,
        onClick = { },
    )
}

/**
 * Exercises the dropdown path with the map that leaves out mark complete; expanded is false, so
 * only the icon shows.
 */
@Composable
fun MoreOptionSettingWithoutMarkCompletePreview() {
    MoreOptionsSetting(
        isPhone = false,
        expanded = false,
        enabled = true,
        onMoreMenuClicked = { },
        onMoreOptionClick = { },
        shouldShowMarkComplete = false,
        onClick = { },
    )
}

@Composable
fun MoreOptionsSetting(
    isPhone: Boolean,
    expanded: Boolean,
    enabled: Boolean,
    onMoreMenuClicked: (Boolean) -> Unit,
    onMoreOptionClick: (ManagerActionMoreOption) -> Unit,
    shouldShowMarkComplete: Boolean = false,
    onClick: () -> Unit,
) {
    // On phones the overflow icon hands off to the caller; elsewhere it opens a dropdown menu.
    if (isPhone) {
        OverflowMenuView(enabled = enabled, onClick = onClick)
    } else {
        // The Box anchors the dropdown to the icon, so the menu opens from the icon's top-start
        // corner.
        Box(Modifier.wrapContentSize(Alignment.TopStart)) {
            // Tapping the icon only requests expansion, and the menu appears once the caller
            // passes expanded = true back in.
            OverflowMenuView(enabled) { onMoreMenuClicked(true) }
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { onMoreMenuClicked(false) },
                modifier = Modifier.wrapContentSize(Alignment.TopStart)
            ) {
                Column {
                    // Each map keys a string resource id by ManagerActionMoreOption, and rows
                    // appear in the map's key iteration order.
                    val options = if (shouldShowMarkComplete) MoreOptionsWithMarkComplete else MoreOptions
                    // Each key comes from the same map's keys, so the lookup inside finds its id.
                    // A selection reaches onMoreOptionClick through the label's own click handler,
                    // while the row's onClick only asks to close the menu.
                    options.keys.forEachIndexed { _, reportOption ->
                        DropdownMenuItem(
                                text = {
                                    MoreOptionsView(
                                            moreTypeStringId = options[reportOption]!!,
                                            isPhone = isPhone,
                                            onClick = { onMoreOptionClick(reportOption) },
                                    )
                                },
                                onClick = { onMoreMenuClicked(false) },
                                enabled = enabled,
                                contentPadding = PaddingValues(8.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun MoreOptionsView(moreTypeStringId: Int, isPhone: Boolean, onClick: () -> Unit) {
    // Padding is horizontal then vertical: the 48dp dimension and 16dp on phones, the 8dp
    // dimension and 8dp otherwise. When called from the dropdown, isPhone is always false, so rows
    // get the 8 and 8 padding.
    val containerPadding: PaddingValues = if (isPhone) {
        PaddingValues(dimensionResource(R.dimen.margin_48dp), 16.dp)
    } else {
        PaddingValues(dimensionResource(R.dimen.margin_8dp), 8.dp)
    }
    // The clickable wraps the full-width padded label, so a tap anywhere across the row triggers
    // onClick.
    Box(Modifier.clickable { onClick() }) {
        Text(
                text = stringResource(moreTypeStringId),
                modifier = Modifier
                    .background(colorResource(R.color.white))
                    .fillMaxWidth()
                    .padding(containerPadding),
                color = colorResource(R.color.neutral_900),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp,
        )
    }
}

@Composable
fun MoreOptionsViewPreview() {
    // Uses the mark-complete label with the non-phone padding.
    MoreOptionsView(moreTypeStringId = R.string.mark_complete_lower_case, isPhone = false) { }
}

@Composable
private fun OverflowMenuView(enabled: Boolean, onClick: () -> Unit) {
    // When enabled is false the icon keeps the same tint but ignores taps.
    Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = null,
            modifier = Modifier
                .padding(
                    start = 8.dp
                )
                .clickable(enabled = enabled) { onClick() },
            tint = colorResource(R.color.action_800),
    )
}
