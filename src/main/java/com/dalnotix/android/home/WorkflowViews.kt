/*
 * Builds the workflows section of the home screen as content added to a lazy list.
 * workFlowsSection adds items in a fixed order: a top spacer, the section header, an optional team
 * filter, then either an empty-section message or at most five workflow rows, and finally a button
 * for starting a new instance. Each row is drawn by WorkFlowItem and the button by
 * NewWorkFlowButton. Clicks go back to the caller through the passed lambdas, so the section keeps
 * no state of its own.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.MyCoursesProgress
import com.dalnotix.android.axis.learning.compose.itemsInGrid
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonState
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.forms.utils.getDateForHomeScreen
import com.dalnotix.android.forms.utils.getProgressIntValue
import com.dalnotix.android.forms.views.TeamsFilterView
import com.dalnotix.android.home.common.HomeScreenSectionHeader

// Maximum number of workflows listed in the home screen section.
private const val WORKFLOWS_COUNT = 5

/**
 * Draws a full-width button whose colors, opacity and clickability all follow the one enabled
 * flag, so a disabled button looks greyed out and ignores taps.
 */
@Composable
fun NewWorkFlowButton(buttonEnabled: Boolean,onClick: () -> Unit) {
    val contentColor = if (buttonEnabled) R.color.white else R.color.neutral_300
    val backgroundColor = if (buttonEnabled) R.color.action_800 else R.color.light_gray_35
    // Modifier order matters here: padding comes before background, so the 16dp margin stays
    // unpainted, and clickable comes last, so only the painted box reacts to taps.
    Box(modifier = Modifier
        .alpha(buttonEnabled.getButtonState())
        .padding(16.dp)
        .background(color = colorResource(id = backgroundColor))
        .fillMaxWidth()
        .clickable(enabled = buttonEnabled) {
            onClick.invoke()
        }) {
        Text(
            text = stringResource(id = R.string.new_instance),
            modifier = Modifier
                .padding(dimensionResource(id = R.dimen.margin_8dp))
                .align(Alignment.Center),
            color = colorResource(id = contentColor),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp
        )
    }
}
/**
 * Draws one workflow row: the title, a progress indicator with a percentage, and a date line when
 * one is available. Tapping anywhere on the row passes the item to onClick.
 */
@Composable
fun WorkFlowItem(
    modifier: Modifier,
    item: FormSummary,
    onClick: (FormSummary) -> Unit,
) {
    val context = LocalContext.current
    val resources = context.resources
    // The caller's modifier goes on the inner Column, not on this clickable Box, so any width it
    // sets still falls inside the tappable area.
    Box(
        modifier = Modifier
            .clickable {
                onClick.invoke(item)
            },
    ) {
        Column(modifier = modifier.padding(top = 16.dp)) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = item.title,
                    modifier = Modifier.weight(1f),
                    lineHeight = 21.sp,
                    style = MaterialTheme.typography.titleMedium,
                )
                Row(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .width(65.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The value is scaled by 100 and the result of getProgressIntValue is clamped
                    // to 0..100, so 0.42 gives 42 and a value above 1 still shows 100.
                    val progressValue = item.progressValue
                    MyCoursesProgress(progressValue, Modifier.wrapContentWidth())
                    Text(
                        text = stringResource(id = R.string.manager_detail_item_progress_text, getProgressIntValue(100 * progressValue).coerceIn(0, 100)),
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.bodySmall.copy(color = colorResource(id = R.color.neutral_600))
                    )
                }
            }
            // When no date text is returned, the whole date line and its 8dp top padding are left
            // out.
            val dateTxt= item.getDateForHomeScreen(resources)
            dateTxt?.let {
                Text(
                    text = dateTxt,
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.labelSmall.copy(color = colorResource(id = R.color.neutral_600)),
                )
            }
        }
    }
}

/**
 * Adds the section's items to the list in order. Here, null for newButtonEnabled is different from
 * false: it only disables the new button, but it also changes the header argument.
 */
fun LazyListScope.workFlowsSection(
    modifier: Modifier = Modifier,
    onSeeAllClick: () -> Unit,
    newButtonEnabled: Boolean?,
    onNewClick: () -> Unit,
    formsList: List<FormSummary>, onItemClick: (FormSummary) -> Unit,
    teams: List<TeamsData>,
    selectedTeam: String?,
    onTeamsOptionClicked: () -> Unit
) {
    item {
        Spacer(modifier = Modifier.height(16.dp))
    }
    item {
        // The fourth argument is true whenever newButtonEnabled is non-null, even when it is
        // false.
        HomeScreenSectionHeader(
            Modifier.padding(defaultPaddingValues()),
            stringResource(id = R.string.workflows),
            newButtonEnabled != null,
            onSeeAllClick
        )
    }
    // The team filter needs both a non-empty selected team and at least one team; if either is
    // missing, no filter item is added.
    if (!selectedTeam.isNullOrEmpty() && teams.isNotEmpty()) {
        item {
            TeamsFilterView(
                selectedTeam, teams,
                onTeamsOptionClicked, true
            )
        }
    }
    if (formsList.isEmpty()) {
        emptySectionMessage(modifier)
    } else {
        // Only the first WORKFLOWS_COUNT forms are shown, in a single column with 24dp of bottom
        // padding. With eight forms, rows 6 to 8 are dropped here.
        itemsInGrid(formsList.take(WORKFLOWS_COUNT), 1,
            PaddingValues(bottom = 24.dp),
            32.dp, 16.dp) { item, _ ->
            HomeScreenSectionBody {
                WorkFlowItem(modifier = Modifier.fillMaxWidth(), item = item, onClick = onItemClick )
            }
        }
    }
    item {
        // A null flag is treated as disabled, so the button still shows but cannot be tapped.
        NewWorkFlowButton(buttonEnabled = newButtonEnabled ?: false,onClick= onNewClick)
    }
}
