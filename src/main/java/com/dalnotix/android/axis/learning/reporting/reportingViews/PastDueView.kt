/*
 * Renders a full-width reporting card with the number of past-due and soon-due items and a warning
 * icon, and renders nothing when neither count is positive. The Box supplies the background and
 * tap handling. Inside it, a Row puts the two text lines and the icon at opposite ends. Each
 * line's color changes with whether its own count is positive. A small wrapper unpacks a Pair of
 * counts into the card with taps enabled.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

@Composable
fun PastDueCard(
    pastDueCount:Int,
    dueSoonCount: Int,
    enabled: Boolean,
    isTeamDetailsScreen: Boolean = false,
    onClick: () -> Unit = {},
) {
    // Counts of zero or below both count as nothing to show: (0, 0) or (-1, 0) emits no
    // composable, so the caller's layout gets no space for the card. (0, 3) still shows both
    // lines, with the past-due line in neutral.
    if (pastDueCount > 0 || dueSoonCount > 0) {
        Box(
            //get the correct color for the container
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    colorResource(
                        if (isTeamDetailsScreen) {
                            R.color.white
                        } else {
                            R.color.neutral_50
                        }
                    )
                )
                .clickable(enabled = enabled) {
                    onClick()
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier
                        .padding(
                            horizontal = dimensionResource(R.dimen.margin_16dp),
                            vertical = dimensionResource(R.dimen.margin_4dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ){
                    Text(
                        text = stringResource(R.string.past_due_message, pastDueCount),
                        color = colorResource(
                            if (pastDueCount > 0) {
                                R.color.error_800
                            } else {
                                R.color.neutral_600
                            }
                        ),
                        fontSize = 14.sp
                    )
                    Text(
                        text = stringResource(R.string.due_dates_message, dueSoonCount),
                        modifier = Modifier.padding(top=4.dp),
                        color = colorResource(
                            if (dueSoonCount > 0) {
                                R.color.due_date_color
                            } else {
                                R.color.neutral_600
                            }
                       ),
                        fontSize = 14.sp
                    )
                }
                Icon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    tint = colorResource(id = R.color.neutral_900)
                )
            }
            Spacer(
                modifier = Modifier.height(1.dp)
            )
        }
    }
}

@Composable
fun PastDueCardPreview(dueDates: Pair<Int, Int>){
    return PastDueCard(
        pastDueCount = dueDates.first,
        dueSoonCount = dueDates.second,
        enabled = true
    )
}
