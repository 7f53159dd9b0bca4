/*
 * Compose UI for choosing a team: a header row that shows the selected team's name and an option
 * row for one team in a list. TeamsFilterView finds the selected team by matching selectedItem
 * against each team's id and shows its name. Tapping the header passes the tap to the caller's
 * onClick, which opens the list of TeamsOption rows. Neither function keeps state: the caller owns
 * the selection and handles both kinds of click.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.room.TeamsData
import theme.Dimensions

@Composable
fun TeamsFilterView(
    selectedItem: String,
    teamsList: List<TeamsData>,
    onClick: () -> Unit,
    isHomeScreen: Boolean = false
) {
    // With exactly one team the header can't be tapped and hides its arrow. An empty list does not
    // count as a single team, so the header stays tappable.
    val isSingleTeam = teamsList.size == 1
    // The home screen uses headlineSmall; every other screen uses bold headlineMedium.
    val fontStyle = if (isHomeScreen)
        MaterialTheme.typography.headlineSmall
    else MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Dimensions.horizontalPadding, end = Dimensions.horizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !isSingleTeam, onClick = onClick)
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.team_header),
                style = fontStyle,
                color = colorResource(R.color.neutral_900)
            )
            // singleOrNull gives null when no team matches the id or when two or more teams share
            // it, so both cases show an empty name. For example, two teams with id "7" leave the
            // name blank.
            val teamName = teamsList.singleOrNull { it.id == selectedItem }?.name ?: ""
            // A weight with fill set to false lets the name shrink so the arrow keeps its room,
            // without stretching over the free width. A long name is cut with an ellipsis on one
            // line.
            Column(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .weight(1f, false),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = teamName,
                    style = MaterialTheme.typography.bodyLarge,
                    color = colorResource(R.color.action_800),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            if (!isSingleTeam) {
                Icon(
                    modifier = Modifier.padding(end = 8.dp),
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    tint = colorResource(R.color.action_800)
                )
            }
        }
        // The vertical padding puts 16dp of space above and below the divider.
        HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
    }

}

@Composable
fun TeamsOption(team: String, selected: Boolean, onClick: () -> Unit) {
    // White background and click handling are shared by both states. Fixed 70dp rows keep every
    // option the same height.
    val boxModifier = Modifier
        .fillMaxWidth()
        .height(70.dp)
        .background(colorResource(id = R.color.white))
        .clickable(onClick = onClick)
    // When selected, the action_50 background is chained after the white one, so it draws on top
    // as the highlight.
    Row(
        modifier = if (selected) boxModifier.then(
            Modifier.background(
                colorResource(
                    id = R.color.action_50
                )
            )
        ) else boxModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // SpaceBetween keeps the name at the start and pushes the check icon to the end.
        Text(
            text = team,
            modifier = Modifier
                .padding(horizontal = dimensionResource(id = R.dimen.margin_48dp)),
            color = colorResource(id = R.color.action_800),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp
        )
        // Only the selected row shows the check icon. Its null contentDescription gives screen
        // readers nothing to announce for it.
        if (selected) Icon(
            painter = painterResource(id = R.drawable.ic_complete_med_warmblue),
            contentDescription = null,
            modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.margin_24dp)),
            tint = colorResource(
                id = R.color.action_800
            )
        )
    }

}
