/*
 * Renders one entry of the team list for an authored course as a white, elevated card. Tapping the
 * card hands the team request to onTeamSelected. The optional past due card below it builds a
 * TeamDetails from the same request's id and name and hands it to onPostDueSelected. Both click
 * targets share the one enabled flag, and the past due section appears or disappears with
 * dueDateEnabled.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.viewmodel.ReportingCourseViewModel
import com.dalnotix.api.TeamsFromAuthoredCourseRequest

/**
 * Content of one entry in the team list: a clickable team card, with the past due card
 * shown below it when due dates are enabled.
 */
internal class DisplayCoursesTeamCardsItem(
    private val enabled: Boolean,
    private val viewModel: ReportingCourseViewModel,
    private val dueDateEnabled: State<Boolean>,
) {
    @Composable
    fun invoke(itemsIndexed: LazyItemScope, index: Int, request: TeamsFromAuthoredCourseRequest?) {
        request?.let {
            // The enabled flag gates the card's click, so when it is false the whole card still
            // renders but ignores taps.
            Card(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.margin_8dp))
                    .fillMaxWidth()
                    .clickable(enabled) { viewModel.onTeamSelected(request) },
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(R.dimen.margin_2dp)),
            ) {
                Column {
                    Row {
                        // This column is padded by 16dp and centered vertically within the row,
                        // and it holds the team details content.
                        Column(
                            modifier = Modifier
                                .padding(dimensionResource(R.dimen.margin_16dp))
                                .fillMaxWidth()
                                .align(Alignment.CenterVertically)
                        ) {
                            DisplayCourseTeamItem(request)
                        }
                    }
                    // Reading dueDateEnabled.value inside composition makes this entry recompose
                    // when the state changes, adding or removing the past due card without
                    // rebuilding the item object.
                    if (dueDateEnabled.value) {
                        // Both counts come straight from the request, but the click hands only
                        // teamId and teamName to the view model, not the counts.
                        PastDueCard(
                            pastDueCount = request.pastDueCount,
                            dueSoonCount = request.dueSoonCount,
                            enabled = enabled,
                            onClick = {
                                viewModel.onPostDueSelected(
                                    TeamDetails(
                                        teamId = request.teamId,
                                        teamName = request.teamName,
                                    )
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}
